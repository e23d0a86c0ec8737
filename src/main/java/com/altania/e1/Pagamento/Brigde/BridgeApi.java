package com.altania.e1.Pagamento.Brigde;

import util.BridgeLogger;

/**
 * Every call logs its operation name, delegates to the single shared PaymentBridge, logs the JSON
 * result and returns it unchanged.
 */
public class BridgeApi {
    private static final PaymentBridge bridge = new PaymentBridge();
    static {
        new NfceHandler(bridge);
        new SatHandler(bridge);
    }

    public static String consultStatus() {
        BridgeLogger.d("Bridge", "ConsultarStatus");

        String result = bridge.getStatus();
        bridge.logResultFromJson(result);

        return result;
    }

    public static String consultLastTransaction(String isGetNew) {
        BridgeLogger.d("Bridge", "ConsultarUltimaTransacao");

        String result = bridge.queryLastTransaction(isGetNew);
        bridge.logResultFromJson(result);

        return result;
    }

    public static String getServer() {
        BridgeLogger.d("Bridge", "GetServer");

        String result = bridge.getConfig();
        bridge.logResultFromJson(result);

        return result;
    }

    public static String getTimeout() {
        BridgeLogger.d("Bridge", "GetTimeout");

        String result = bridge.getTimeoutSeconds();
        bridge.logResultFromJson(result);

        return result;
    }

    public static String printNfceReceipt(String id, int count, String config) {
        BridgeLogger.d("Bridge", "ImprimirCupomNfce");

        String result = bridge.printNfceReceipt(id, count, config);
        bridge.logResultFromJson(result);

        return result;
    }

    public static String printSatReceipt(String id) {
        BridgeLogger.d("Bridge", "ImprimirCupomSat");

        String result = bridge.printCoupon(id);
        bridge.logResultFromJson(result);

        return result;
    }

    public static String printSatCancelReceipt(String config, String id) {
        BridgeLogger.d("Bridge", "ImprimirCupomSatCancelamento");

        String result = bridge.sendFiscalDocument(config, id);
        bridge.logResultFromJson(result);

        return result;
    }

    public static String startSaleCancellation(int code, String transactionId, String config, String value, String cancellationType) {
        BridgeLogger.d("Bridge", "IniciaCancelamentoVenda");

        String result = bridge.startSaleCancellation(code, transactionId, config, value, cancellationType);
        bridge.logResultFromJson(result);

        return result;
    }

    public static String startAdminOperation(int operationType, String adminPassword, int terminalId) {
        BridgeLogger.d("Bridge", "IniciaOperacaoAdministrativa");

        String result = bridge.runOperation(operationType, adminPassword, terminalId);
        bridge.logResultFromJson(result);

        return result;
    }

    public static String startCreditSale(int code, String config, String value, int amount, int extraCode) {
        BridgeLogger.d("Bridge", "IniciaVendaCredito");

        String result = bridge.startCreditSale(code, config, value, amount, extraCode);
        bridge.logResultFromJson(result);

        return result;
    }

    public static String startDebitSale(int amount, String config, String value) {
        BridgeLogger.d("Bridge", "IniciaVendaDebito");

        String result = bridge.startDebitSale(amount, config, value);
        bridge.logResultFromJson(result);

        return result;
    }

    public static String setPassword(String config, boolean positiveParam) {
        BridgeLogger.d("Bridge", "SetSenha");

        // The trailing true is fixed here, so callers cannot choose it. setServer and setTimeout
        // do the same, while setServerPassword passes no such flag.
        String result = bridge.setPassword(config, positiveParam, true);
        bridge.logResultFromJson(result);

        return result;
    }

    public static String setServerPassword(String config, boolean positiveParam) {
        BridgeLogger.d("Bridge", "SetSenhaServer");

        String result = bridge.changePassword(config, positiveParam);
        bridge.logResultFromJson(result);

        return result;
    }

    public static String setServer(String string, int id, int count) {
        BridgeLogger.d("Bridge", "SetServer");

        String result = bridge.setTerminal(string, id, count, true);
        bridge.logResultFromJson(result);

        return result;
    }

    public static String setTimeout(int count) {
        BridgeLogger.d("Bridge", "SetTimeout");

        String result = bridge.setTimeout(count, true);
        bridge.logResultFromJson(result);

        return result;
    }
}
