/*
 * Exposes the kiosk's device operations to JavaScript as the native module named Modules: kiosk
 * locking, receipt rendering, TEF and printer commands, barcode scanning and external payment
 * apps. Most methods switch on a type string in the options map and forward to a static or
 * singleton helper. Results return to JS either as return values or as events sent through the
 * device event emitter. External payment apps are started for a result under request codes 4321
 * and 3123. The module registers itself as an activity listener so that onActivityResult can turn
 * their answers into JSON events.
 */
package br.com.zendenex.autoatendimento.reactnative;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import app.utils.UtilsCore;

import app.payment.PaymentBridge;
import app.payment.SetisPaymentHandler;
import app.receipt.OrderReceipt;
import app.receipt.VoucherReceipt;

import br.com.zendenex.autoatendimento.MainActivity;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter;

import app.tef.TefBridge;

import app.kiosk.KioskController;

import app.paygo.PayGoClient;

import app.printer.GertecPrinter;
import app.printer.PrinterCommands;

import app.scanner.ScannerController;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class Modules extends ReactContextBaseJavaModule implements ActivityEventListener {

  /**
   * Public and non-final. MainActivity compares permission results against this value, so the code
   * that requests the permission must use it as well.
   */
  public static int REQUEST_CODE_WRITE_EXTERNAL_STORAGE = 1234;

  /**
   * Replaced on every runMsiTef or runAltaniaDigitalHub call; holds the extras last sent.
   */
  Bundle instanceBundle = new Bundle();
  /**
   * Overwritten by each construction of Modules; every event emit and toast in this class reads
   * it.
   */
  public static ReactApplicationContext reactContext;
  /**
   * Created once per module from the React context; setKioskMode uses it to lock and unlock the
   * bars and the home button.
   */
  public final UtilsCore utilsCore;

  /**
   * Registering as an activity event listener here is what routes the results of runMsiTef and
   * runAltaniaDigitalHub back into onActivityResult.
   */
  Modules(ReactApplicationContext context) {
    super(context);
    reactContext = context;
    reactContext.addActivityEventListener(this);
    utilsCore = new UtilsCore(context);
  }

  @Override
  public String getName() {
    return "Modules";
  }

  /**
   * Copies a fixed set of thirteen string extras into a JSON object. An absent extra gives null,
   * and JSONObject.put with a null value removes the key, so missing fields are left out of the
   * resulting string.
   */
  public String convertResultToJSON(Intent intent) throws JSONException {
    JSONObject result = new JSONObject();
    result.put("CODRESP", intent.getStringExtra("CODRESP"));
    result.put("COMP_DADOS_CONF", intent.getStringExtra("COMP_DADOS_CONF"));
    result.put("CODTRANS", intent.getStringExtra("CODTRANS"));
    result.put("VLTROCO", intent.getStringExtra("VLTROCO"));
    result.put("REDE_AUT", intent.getStringExtra("REDE_AUT"));
    result.put("BANDEIRA", intent.getStringExtra("BANDEIRA"));
    result.put("NSU_SITEF", intent.getStringExtra("NSU_SITEF"));
    result.put("NSU_HOST", intent.getStringExtra("NSU_HOST"));
    result.put("COD_AUTORIZACAO", intent.getStringExtra("COD_AUTORIZACAO"));
    result.put("NUM_PARC", intent.getStringExtra("NUM_PARC"));
    result.put("TIPO_PARC", intent.getStringExtra("TIPO_PARC"));
    result.put("VIA_ESTABELECIMENTO", intent.getStringExtra("VIA_ESTABELECIMENTO"));
    result.put("VIA_CLIENTE", intent.getStringExtra("VIA_CLIENTE"));
    return result.toString();
  }

  /**
   * Called for every activity result delivered to the React context, not only for this module's
   * requests; codes other than 4321 and 3123 fall through with no effect.
   */
  @Override
  public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {

    // 4321 answers runMsiTef and 3123 answers runAltaniaDigitalHub. An OK or cancel result that
    // carries data is sent to JS as a JSON string under "result". Any other outcome only shows a
    // toast.
    if (requestCode == 4321) {
      if ((resultCode == Activity.RESULT_OK || resultCode == Activity.RESULT_CANCELED) && intent != null) {
        try {
          WritableMap params = Arguments.createMap();
          params.putString("result", convertResultToJSON(intent));
          reactContext.getJSModule(
                  RCTDeviceEventEmitter.class).emit("eventResultSitef", params);
        } catch (JSONException e) {
          e.printStackTrace();
        }
      } else {
        Toast.makeText(reactContext.getApplicationContext(), "Transação cancelada!", Toast.LENGTH_LONG).show();
      }
    } else if (requestCode == 3123) {
      if ((resultCode == Activity.RESULT_OK || resultCode == Activity.RESULT_CANCELED) && intent != null) {
        try {
          WritableMap params = Arguments.createMap();
          params.putString("result", convertResultToJSON(intent));
          reactContext.getJSModule(
                  RCTDeviceEventEmitter.class).emit("eventResultAltaniaPay", params);
        } catch (JSONException e) {
          e.printStackTrace();
        }
      } else {
        Toast.makeText(reactContext.getApplicationContext(), "Transação cancelada!", Toast.LENGTH_LONG).show();
      }
    }

  }

  /**
   * Required by ActivityEventListener. New intents that carry payment results are handled in
   * MainActivity.
   */
  @Override
  public void onNewIntent(Intent intent) {

  }

  @ReactMethod
  public void setKioskMode(ReadableMap options) {
    try {
      // A missing or non-boolean "active" throws before any state changes. The catch only prints
      // the stack trace.
      boolean isKioskModeActive = options.getBoolean("active");

      // The new state is stored before enforce is called and before the bars and the home button
      // are locked or unlocked to match it.
      KioskController.setActive(isKioskModeActive);
      MainActivity.kioskController.enforce();

      if (isKioskModeActive) {
        utilsCore.lockStatusBar();
        utilsCore.lockNavigationBar();
        utilsCore.lockHomeButton();
      } else {
        utilsCore.unlockStatusBar();
        utilsCore.unlockNavigationBar();
        utilsCore.unlockHomeButton();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Blocking synchronous method: the JS caller waits while the order receipt renders and then
   * receives the string directly as the return value.
   */
  @ReactMethod(isBlockingSynchronousMethod = true)
  public String generatePrintBase64(ReadableMap options) {

    OrderReceipt orderReceipt = new OrderReceipt(options);

    return orderReceipt.render(options);
  }

  /**
   * Same blocking pattern as generatePrintBase64, applied to the voucher receipt.
   */
  @ReactMethod(isBlockingSynchronousMethod = true)
  public String generatePrintValeProduto(ReadableMap options) {

    VoucherReceipt voucherReceipt = new VoucherReceipt(options);

    return voucherReceipt.render(options);
  }

  /**
   * Each branch runs one TefBridge call, turns its result into a string with String.valueOf and
   * emits it under a key and event named for that branch; for example, vendaDebito emits
   * eventVendaDebito carrying resultVendaDebito. The setSenha, getServer and setServer branches
   * emit nothing, and an unknown typeBridge does nothing.
   */
  @ReactMethod
  public void runBridge(ReadableMap options) {
    WritableMap params = Arguments.createMap();

    if (options.getString("typeBridge").equals("vendaCredito")) {
      params.putString("resultVendaCredito", String.valueOf(TefBridge.creditSale(options)));
      reactContext.getJSModule(
              RCTDeviceEventEmitter.class).emit("eventVendaCredito", params);
    } else if (options.getString("typeBridge").equals("vendaDebito")) {
      params.putString("resultVendaDebito", String.valueOf(TefBridge.debitSale(options)));
      reactContext.getJSModule(
              RCTDeviceEventEmitter.class).emit("eventVendaDebito", params);
    } else if (options.getString("typeBridge").equals("cancelamentoVenda")) {
      params.putString("resultCancelamentoVenda", String.valueOf(TefBridge.cancelSale(options)));
      reactContext.getJSModule(
              RCTDeviceEventEmitter.class).emit("eventCancelamentoVenda", params);
    } else if (options.getString("typeBridge").equals("operacaoAdministrativa")) {
      params.putString("resultOperacaoAdministrativa", String.valueOf(TefBridge.administrativeOperation(options)));
      reactContext.getJSModule(
              RCTDeviceEventEmitter.class).emit("eventOperacaoAdministrativa", params);
    } else if (options.getString("typeBridge").equals("bridgeNFCe")) {
      params.putString("resultBridgeNFCe", String.valueOf(TefBridge.bridgeNfce()));
      reactContext.getJSModule(
              RCTDeviceEventEmitter.class).emit("eventBridgeNFCe", params);
    } else if (options.getString("typeBridge").equals("bridgeSAT")) {
      params.putString("resultBridgeSAT", String.valueOf(TefBridge.bridgeSat()));
      reactContext.getJSModule(
              RCTDeviceEventEmitter.class).emit("eventBridgeSAT", params);
    } else if (options.getString("typeBridge").equals("bridgeCancelation")) {
      params.putString("resultBridgeCancelation", String.valueOf(TefBridge.bridgeCancelation()));
      reactContext.getJSModule(
              RCTDeviceEventEmitter.class).emit("eventBridgeCancelation", params);
    } else if (options.getString("typeBridge").equals("setSenha")) {
      TefBridge.setPassword(options);
    } else if (options.getString("typeBridge").equals("consultarStatus")) {
      params.putString("resultConsultarStatus", String.valueOf(TefBridge.queryStatus()));
      reactContext.getJSModule(
              RCTDeviceEventEmitter.class).emit("eventConsultarStatus", params);
    } else if (options.getString("typeBridge").equals("getTimeOut")) {
      params.putString("resultGetTimeOut", String.valueOf(TefBridge.getTimeout()));
      reactContext.getJSModule(
              RCTDeviceEventEmitter.class).emit("eventGetTimeOut", params);
    } else if (options.getString("typeBridge").equals("consultarUltimaTransacao")) {
      params.putString("resultUltimaTransacao", String.valueOf(TefBridge.queryLastTransaction(options)));
      reactContext.getJSModule(
              RCTDeviceEventEmitter.class).emit("eventUltimaTransacao", params);
    } else if (options.getString("typeBridge").equals("setSenhaServer")) {
      params.putString("resultSetSenhaServer", String.valueOf(TefBridge.setServerPassword(options)));
      reactContext.getJSModule(
              RCTDeviceEventEmitter.class).emit("eventSetSenhaServer", params);
    } else if (options.getString("typeBridge").equals("setTimeOut")) {
      params.putString("resultSetTimeOut", String.valueOf(TefBridge.setTimeout(options)));
      reactContext.getJSModule(
              RCTDeviceEventEmitter.class).emit("eventSetTimeOut", params);
    } else if (options.getString("typeBridge").equals("getServer")) {
      TefBridge.getServer();
    } else if (options.getString("typeBridge").equals("setServer")) {
      TefBridge.setServer(options);
    }
  }

  /**
   * Launches the external hub through an implicit intent, with every options key passed as a
   * string extra. Values are read with getString, so they must be strings. A current activity is
   * required to launch from.
   */
  @ReactMethod
  public void runAltaniaDigitalHub(ReadableMap options) {

    Intent oIntent = new Intent("com.altania.e1.digitalhub.TEF");

    Activity reactActivity = this.getCurrentActivity();

    // A fresh Bundle on each call keeps keys from an earlier request out of this one.
    instanceBundle = new Bundle();
    ReadableMapKeySetIterator iterator = options.keySetIterator();
    while (iterator.hasNextKey()) {
      String key = iterator.nextKey();
      instanceBundle.putString(key, options.getString(key));
    }

    oIntent.putExtras(instanceBundle);

    reactActivity.startActivityForResult(oIntent, 3123);
  }

  @ReactMethod
  public void runMsiTef(ReadableMap options) {

    // Same copying as runAltaniaDigitalHub; the answer returns to onActivityResult under 4321.
    Intent oIntent = new Intent("br.com.softwareexpress.sitef.msitef.ACTIVITY_CLISITEF");

    Activity reactActivity = this.getCurrentActivity();

    instanceBundle = new Bundle();
    ReadableMapKeySetIterator iterator = options.keySetIterator();
    while (iterator.hasNextKey()) {
      String key = iterator.nextKey();
      instanceBundle.putString(key, options.getString(key));
    }

    oIntent.putExtras(instanceBundle);

    reactActivity.startActivityForResult(oIntent, 4321);
  }

  @ReactMethod
  public void runPayGo(ReadableMap options) {

    PayGoClient paygoClient = SetisPaymentHandler.create(reactContext);

    // "typeOption" must be present. VENDA starts a sale for "valorTotal" (in cents, as the bridge
    // takes it) and CANCELAMENTO goes through PaymentBridge. Any other value calls startOperation,
    // logging any exception.
    if (options.getString("typeOption").equals("VENDA")) {
      // For example, valorTotal "1250" parses to 1250.0 and is passed as 12.5. A non-numeric
      // valorTotal makes parseDouble throw, and this branch does not catch that exception.
      paygoClient.startSale(Double.parseDouble(options.getString("valorTotal")) / 100);
    } else if (options.getString("typeOption").equals("CANCELAMENTO")) {
      PaymentBridge.startTransaction("1", options);
    } else {
      try {
        paygoClient.startOperation();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Objects.equals lets a null typePrinter match no branch, so nothing happens in that case. Each
   * branch except statusPrinter forwards to a static PrinterCommands call.
   */
  @ReactMethod
  public void sendOptionsClassPrinter(ReadableMap options) {
    WritableMap params = Arguments.createMap();
    if (Objects.equals(options.getString("typePrinter"), "printerConnectInternal")) {
      PrinterCommands.connectInternal();
    } else if (Objects.equals(options.getString("typePrinter"), "connectionPrinterExternIp")) {
      PrinterCommands.connectExternalIp(options);
    } else if (Objects.equals(options.getString("typePrinter"), "connectionPrinterExternUsb")) {
      PrinterCommands.connectExternalUsb(options);
    } else if (Objects.equals(options.getString("typePrinter"), "printerCupomTEF")) {
      PrinterCommands.printTefReceipt(options);
    } else if (Objects.equals(options.getString("typePrinter"), "printerText")) {
      PrinterCommands.printText(options);
    } else if (Objects.equals(options.getString("typePrinter"), "printerBarCode")) {
      PrinterCommands.printBarCode(options);
    } else if (Objects.equals(options.getString("typePrinter"), "printerBarCodeTypeQrCode")) {
      PrinterCommands.printQrCode(options);
    } else if (Objects.equals(options.getString("typePrinter"), "printerImage")) {
      PrinterCommands.printImage(options);
    } else if (Objects.equals(options.getString("typePrinter"), "printerNFCe")) {
      PrinterCommands.printNfce(options);
    } else if (Objects.equals(options.getString("typePrinter"), "printerSAT")) {
      PrinterCommands.printSat(options);
    } else if (Objects.equals(options.getString("typePrinter"), "jumpLine")) {
      PrinterCommands.jumpLine(options);
    } else if (Objects.equals(options.getString("typePrinter"), "cutPaper")) {
      PrinterCommands.cutPaper(options);
    } else if (Objects.equals(options.getString("typePrinter"), "statusPrinter")) {
      // The status goes back only as the eventStatusPrinter event; the method itself returns
      // nothing to JS.
      params.putString("statusPrinter", String.valueOf(PrinterCommands.getStatus()));
      reactContext.getJSModule(
              RCTDeviceEventEmitter.class).emit("eventStatusPrinter", params);
    } else if (Objects.equals(options.getString("typePrinter"), "printerStop")) {
      PrinterCommands.stop();
    }
  }

  @ReactMethod
  public void sendOptionsClassPrinterGertec(ReadableMap options) {
    // A new printer object is made on each call from the current activity. Any typePrinter value
    // other than the three below creates it and then does nothing.
    GertecPrinter gertecPrinter = new GertecPrinter(reactContext.getCurrentActivity());
    if (Objects.equals(options.getString("typePrinter"), "printerText")) {
      gertecPrinter.printText(options);
    } else if (Objects.equals(options.getString("typePrinter"), "printerImage")) {
      gertecPrinter.printImage(options);
    } else if (Objects.equals(options.getString("typePrinter"), "cut")) {
      gertecPrinter.cut();
    }
  }

  @ReactMethod
  public void sendOptionsClassScannerGertec(ReadableMap options) {
    // Uses the shared singleton, so activate and disable act on the same scanner controller across
    // calls; any other typeScanner value is ignored.
    ScannerController scannerController = ScannerController.getInstance();
    if (Objects.equals(options.getString("typeScanner"), "active")) {
      scannerController.activate();
    } else if (Objects.equals(options.getString("typeScanner"), "disable")) {
      scannerController.disable();
    }
  }
}
