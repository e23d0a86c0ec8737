/*
 * Hosts the React Native kiosk screen and connects it to the device services. On creation it
 * builds the kiosk controller from its window, publishes itself and that controller through static
 * fields for other classes, and constructs the TEF, printer and payment bridges. While kiosk mode
 * is active, back presses re-apply the kiosk state instead of leaving the screen. Payment results
 * that arrive as new intents go to a fresh payment client. The storage permission answer is
 * matched against the request code that the React module defines.
 */
package br.com.zendenex.autoatendimento;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.CursorWindow;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import app.kiosk.KioskController;
import app.paygo.PayGoClient;
import app.payment.PaymentBridge;
import app.payment.SetisPaymentHandler;
import app.printer.PrinterCommands;
import app.tef.TefBridge;

import br.com.zendenex.autoatendimento.reactnative.Modules;

import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;
import com.facebook.react.ReactRootView;

import java.lang.reflect.Field;

public class MainActivity extends ReactActivity {

  /**
   * Set in onCreate and replaced by each new instance; code that reads it before the first
   * onCreate sees null.
   */
  public static Activity mainActivity;
  /**
   * Built from this activity's window in onCreate and read by Modules.setKioskMode, so that method
   * depends on onCreate having run.
   */
  public static KioskController kioskController;

  /**
   * Returns the name of the main component registered from JavaScript. This is used to schedule
   * rendering of the component.
   */
  @Override
  protected String getMainComponentName() {
    return "Mobile_ZendeNex_Autoatendimento";
  }

  @Override
  public void onBackPressed() {
    // With kiosk mode on, the press never reaches the default handler, which would finish the
    // activity; the kiosk state is re-applied instead.
    if (KioskController.active) {
      kioskController.enforce();
    } else {
      super.onBackPressed();
    }
  }

  /**
   * Returns the instance of the {@link ReactActivityDelegate}, which will be instantiated with the
   * main component name.
   */
  @Override
  protected ReactActivityDelegate createReactActivityDelegate() {
    return new MainActivityDelegate(this, getMainComponentName());
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    kioskController = KioskController.create(getWindow());
    mainActivity = this;

    new TefBridge(this);
    new PrinterCommands(mainActivity);
    new PaymentBridge(mainActivity);

    try {
      // Raises CursorWindow's hidden per-window limit through reflection to 100 * 1024 * 1024 =
      // 104,857,600 bytes. Any exception, such as the field not existing, is swallowed and the
      // platform default stays in place.
      Field field = CursorWindow.class.getDeclaredField("sCursorWindowSize");
      field.setAccessible(true);
      field.set(null, 100 * 1024 * 1024);
    } catch (Exception e) {
    }
  }

  @Override
  public void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // A new client is built for each incoming intent from the base context, and that client does
    // all of the result handling.
    PayGoClient paymentClient = SetisPaymentHandler.create(getBaseContext());
    paymentClient.handleResultIntent(intent);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    Log.d("DEBUG", String.valueOf(requestCode));
    if (requestCode == Modules.REQUEST_CODE_WRITE_EXTERNAL_STORAGE) {
        // An empty grant array counts as a denial, so the toast is shown in that case too.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          Log.v("DEBUG", "Permission: " + permissions[0] + "was " + grantResults[0]);
        } else {
          Toast.makeText(MainActivity.this, "É necessário garantir a permissão de armazenamento para a montagem da NFCe a ser enviada!", Toast.LENGTH_LONG).show();
        }
    }
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    // enforce runs on every focus loss, whether or not kiosk mode is active, and it runs before
    // the default focus handling.
    if (!hasFocus) {
      kioskController.enforce();
    }
    super.onWindowFocusChanged(hasFocus);
  }

  /**
   * A subclass of {@link ReactActivityDelegate} that creates its root view with Fabric disabled.
   */
  public static class MainActivityDelegate extends ReactActivityDelegate {
    public MainActivityDelegate(ReactActivity activity, String mainComponentName) {
      super(activity, mainComponentName);
    }

    @Override
    protected ReactRootView createRootView() {
      ReactRootView reactRootView = new ReactRootView(getContext());
      reactRootView.setIsFabric(false);
      return reactRootView;
    }
  }
}
