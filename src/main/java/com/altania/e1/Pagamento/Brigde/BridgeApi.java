/*
 * Exposes the payment bridge as static methods. Each method logs the operation name through
 * BridgeLogger, delegates to one shared PaymentBridge, logs the returned string with
 * logResultFromJson and hands that same string back unchanged. The shared bridge is created when
 * the class loads, and the static initializer then passes it to an NfceHandler and a SatHandler
 * before any method can run. No method alters or checks the value it gets from the bridge, so
 * callers receive exactly what the bridge produced.
 */
package com.altania.e1.Pagamento.Brigde;

import util.BridgeLogger;

public class BridgeApi {
    private static final PaymentBridge bridge = new PaymentBridge();
    static {
        // Both handlers are built only for what their constructors do; no reference to them is
        // kept here.
        new NfceHandler(bridge);
        new SatHandler(bridge);
    }

    public static String consultStatus() {
        BridgeLogger.logFunctionInput("Bridge", "ConsultarStatus");

        String result = bridge.getStatus();
        bridge.logResultFromJson(result);

        return result;
    }

    public static String consultLastTransaction(String pdv) {
        BridgeLogger.logFunctionInput("Bridge", "ConsultarUltimaTransacao");

        String result = bridge.queryLastTransaction(pdv);
        bridge.logResultFromJson(result);

        return result;
    }

    public static String getServer() {
        BridgeLogger.logFunctionInput("Bridge", "GetServer");

        String result = bridge.getConfig();
        bridge.logResultFromJson(result);

        return result;
    }

    public static String getTimeout() {
        BridgeLogger.logFunctionInput("Bridge", "GetTimeout");

        String result = bridge.getTimeoutSeconds();
        bridge.logResultFromJson(result);

        return result;
    }

    public static String printNfceReceipt(String xml, int indexCsc, String csc) {
        BridgeLogger.logFunctionInput("Bridge", "ImprimirCupomNfce");

        // NFC-e printing forwards the CSC and its index alongside the XML, all unchanged.
        String result = bridge.printNfceReceipt(xml, indexCsc, csc);
        bridge.logResultFromJson(result);

        return result;
    }

    public static String printSatReceipt(String xml) {
        BridgeLogger.logFunctionInput("Bridge", "ImprimirCupomSat");

        String result = bridge.printCoupon(xml);
        bridge.logResultFromJson(result);

        return result;
    }

    /**
     * Cancellation receipts go through sendFiscalDocument together with the QR code signature
     * rather than through printCoupon.
     */
    public static String printSatCancelReceipt(String xml, String assQRCode) {
        BridgeLogger.logFunctionInput("Bridge", "ImprimirCupomSatCancelamento");

        String result = bridge.sendFiscalDocument(xml, assQRCode);
        bridge.logResultFromJson(result);

        return result;
    }

    /**
     * Value, date and time, and NSU arrive as strings and are forwarded without parsing.
     */
    public static String startSaleCancellation(int transactionId, String pdv, String totalValue, String dateTime, String nsu) {
        BridgeLogger.logFunctionInput("Bridge", "IniciaCancelamentoVenda");

        String result = bridge.startSaleCancellation(transactionId, pdv, totalValue, dateTime, nsu);
        bridge.logResultFromJson(result);

        return result;
    }

    public static String startAdminOperation(int transactionId, String pdv, int operation) {
        BridgeLogger.logFunctionInput("Bridge", "IniciaOperacaoAdministrativa");

        String result = bridge.runOperation(transactionId, pdv, operation);
        bridge.logResultFromJson(result);

        return result;
    }

    public static String startCreditSale(int transactionId, String pdv, String totalValue, int financingType, int installments) {
        BridgeLogger.logFunctionInput("Bridge", "IniciaVendaCredito");

        String result = bridge.startCreditSale(transactionId, pdv, totalValue, financingType, installments);
        bridge.logResultFromJson(result);

        return result;
    }

    public static String startDebitSale(int transactionId, String pdv, String totalValue) {
        BridgeLogger.logFunctionInput("Bridge", "IniciaVendaDebito");

        String result = bridge.startDebitSale(transactionId, pdv, totalValue);
        bridge.logResultFromJson(result);

        return result;
    }

    public static String setPassword(String password, boolean passwordEnabled) {
        BridgeLogger.logFunctionInput("Bridge", "SetSenha");

        // The fixed true third argument is passed as given; setServerPassword goes through
        // changePassword instead.
        String result = bridge.setPassword(password, passwordEnabled, true);
        bridge.logResultFromJson(result);

        return result;
    }

    public static String setServerPassword(String newPassword, boolean newPasswordEnabled) {
        BridgeLogger.logFunctionInput("Bridge", "SetSenhaServer");

        String result = bridge.changePassword(newPassword, newPasswordEnabled);
        bridge.logResultFromJson(result);

        return result;
    }

    public static String setServer(String terminalIp, int transactionPort, int statusPort) {
        BridgeLogger.logFunctionInput("Bridge", "SetServer");

        // Carries the same fixed true argument as setPassword and setTimeout.
        String result = bridge.setTerminal(terminalIp, transactionPort, statusPort, true);
        bridge.logResultFromJson(result);

        return result;
    }

    public static String setTimeout(int timeoutSeconds) {
        BridgeLogger.logFunctionInput("Bridge", "SetTimeout");

        String result = bridge.setTimeout(timeoutSeconds, true);
        bridge.logResultFromJson(result);

        return result;
    }
}
