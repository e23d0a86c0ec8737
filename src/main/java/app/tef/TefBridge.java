/*
 * Every call method is static and keeps no state: it reads named options, converts the numeric
 * ones with Integer.parseInt, calls one BridgeApi method and returns that method's string
 * unchanged. Only the constructor uses an activity, and only to request storage access. The print
 * methods take no options and pass fixed "path=" arguments, so they print whatever document file
 * exists under that name at the time of the call.
 */
package app.tef;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import br.com.zendenex.autoatendimento.reactnative.Modules;

import com.altania.e1.Pagamento.Brigde.BridgeApi;
import com.facebook.react.bridge.ReadableMap;

/**
 * Turns the options of Modules.runBridge into BridgeApi calls. Numbers arrive as strings. The fiscal
 * prints send fixed-name documents from the external storage root, which JavaScript writes first.
 */
public class TefBridge {
    // Signature sent when no QR code signature applies: 344 dots, as the bridge's own placeholder
    private static final String ASS_QRCODE_PLACEHOLDER = ".".repeat(344);

    /**
     * Asks for the storage permission the fiscal documents are read with; the answer arrives in
     * MainActivity.onRequestPermissionsResult.
     */
    public TefBridge(Activity activity) {
        // The request is made only when the permission is missing; if it is already granted,
        // nothing happens.
        if (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, Modules.REQUEST_CODE_WRITE_EXTERNAL_STORAGE);
        }
    }

    /**
     * A non-numeric idTransacao, tipoFinanciamento or numParcelas throws NumberFormatException
     * here, before BridgeApi is called; valorTotal goes on as text.
     */
    public static String creditSale(ReadableMap options) {
        return BridgeApi.startCreditSale(
                Integer.parseInt(options.getString("idTransacao")),
                options.getString("pdv"),
                options.getString("valorTotal"),
                Integer.parseInt(options.getString("tipoFinanciamento")),
                Integer.parseInt(options.getString("numParcelas")));
    }

    public static String debitSale(ReadableMap options) {
        return BridgeApi.startDebitSale(
                Integer.parseInt(options.getString("idTransacao")),
                options.getString("pdv"),
                options.getString("valorTotal"));
    }

    /**
     * dataHora and nsu are passed as strings, exactly as JavaScript sent them.
     */
    public static String cancelSale(ReadableMap options) {
        return BridgeApi.startSaleCancellation(
                Integer.parseInt(options.getString("idTransacao")),
                options.getString("pdv"),
                options.getString("valorTotal"),
                options.getString("dataHora"),
                options.getString("nsu"));
    }

    public static String administrativeOperation(ReadableMap options) {
        // operacao is parsed to an int here, while PaymentBridge passes its operation on as a
        // string.
        return BridgeApi.startAdminOperation(
                Integer.parseInt(options.getString("idTransacao")),
                options.getString("pdv"),
                Integer.parseInt(options.getString("operacao")));
    }

    public static String bridgeNfce() {
        return BridgeApi.printNfceReceipt("path=nfce.xml", 0, ".");
    }

    public static String bridgeSat() {
        return BridgeApi.printSatReceipt("path=sat.xml");
    }

    public static String bridgeCancelation() {
        // Always the 344-dot placeholder, since no QR code signature is taken from the options.
        return BridgeApi.printSatCancelReceipt("path=satCancelamento.xml", ASS_QRCODE_PLACEHOLDER);
    }

    public static String setPassword(ReadableMap options) {
        // senhaHabilitada is read as a boolean, unlike the other options, which arrive as strings.
        return BridgeApi.setPassword(options.getString("senha"), options.getBoolean("senhaHabilitada"));
    }

    public static String queryStatus() {
        return BridgeApi.consultStatus();
    }

    public static String getTimeout() {
        return BridgeApi.getTimeout();
    }

    public static String queryLastTransaction(ReadableMap options) {
        return BridgeApi.consultLastTransaction(options.getString("pdv"));
    }

    public static String setServerPassword(ReadableMap options) {
        return BridgeApi.setServerPassword(options.getString("senha"), options.getBoolean("senhaHabilitada"));
    }

    public static String setTimeout(ReadableMap options) {
        // timeout must be an integer string; for example, "30" gives 30.
        return BridgeApi.setTimeout(Integer.parseInt(options.getString("timeout")));
    }

    public static String getServer() {
        return BridgeApi.getServer();
    }

    /**
     * Both ports are parsed from strings, while ipTerminal is passed on as text.
     */
    public static String setServer(ReadableMap options) {
        return BridgeApi.setServer(
                options.getString("ipTerminal"),
                Integer.parseInt(options.getString("portaTransacao")),
                Integer.parseInt(options.getString("portaStatus")));
    }
}
