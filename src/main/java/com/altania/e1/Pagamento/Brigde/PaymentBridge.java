/*
 * Drives a payment terminal over two TCP connections, one for status queries and one for
 * transactions, and turns each outcome into a JSON string that carries e1_bridge_code and
 * e1_bridge_msg. The transaction methods validate their arguments, build a request with
 * buildRequestJson and pass it to runTransaction. runTransaction first asks the status port
 * whether the terminal is free and unlocked, then sends the framed request, waits for an
 * acknowledgement and then waits for the final reply. Terminal address, ports, response timeout
 * and password live in fields that the constructor fills from BridgeConfig; the set methods can
 * change them and can save them back. Internal steps report failures through a Quantity
 * out-parameter that holds a negative code, with zero meaning success.
 */
package com.altania.e1.Pagamento.Brigde;

import android.util.Log;

import app.message.CfeReader;
import app.message.NfceXmlReader;
import app.message.ResponseDecoder;

import util.BridgeLogger;

import printer.Quantity;

import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one terminal's settings and the two socket clients. checkReady's only guard against
 * overlapping requests is whether each client is still connected, so a second transaction or
 * status query is refused while one is open.
 */
class PaymentBridge {
    private static final String TAG = "ImplementacaoBridge";
    // Placeholder sent when no QR code signature applies
    private static final String ASS_QRCODE_PLACEHOLDER =
            ".................................................."
            + ".................................................."
            + ".................................................."
            + ".................................................."
            + ".................................................."
            + ".................................................."
            + "............................................";

    /**
     * Source of the saved settings. The constructor reads it once, and the set methods write to it
     * only when asked to persist.
     */
    private final BridgeConfig config;
    /**
     * Connected only during a status query; while it is connected, checkReady(true) reports -1231.
     */
    private final TcpSocketClient statusChannel;
    /**
     * Open from connect until the final reply or a failure; while it is connected,
     * checkReady(false) reports -1241.
     */
    private final TcpSocketClient transactionChannel;
    private String terminalIp;
    private int transactionPort;
    private int statusPort;
    /**
     * Milliseconds to wait for the final transaction reply; setTimeout keeps it between 60000 and
     * 600000.
     */
    private int timeoutMs;
    /**
     * Either empty or the value setPassword stored: a 64-character hex string when read back from
     * the configuration, or the BridgeLogger.hashPassword result when set with persistence.
     */
    private String password;
    /**
     * When false, requests carry an empty password instead of the stored one.
     */
    private boolean passwordEnabled;

    /**
     * Starts from the defaults (ports 3000 and 3001, 180000 ms, no password). If the configuration
     * loads, each saved value runs through the same setters, so an invalid saved value is only
     * logged and the matching default stays. With no valid saved IP, terminalIp stays empty and
     * every request stops at checkReady with -1206.
     */
    PaymentBridge() {
        new Quantity();
        this.config = new BridgeConfig();
        this.statusChannel = new TcpSocketClient();
        this.transactionChannel = new TcpSocketClient();
        this.terminalIp = "";
        this.transactionPort = 3000;
        this.statusPort = 3001;
        this.timeoutMs = 180000;
        this.password = "";
        this.passwordEnabled = false;
        if (this.config.loadConfig()) {
            Log.d(TAG, "Arquivo de configuracao lido com sucesso");
            String ipTerminal = this.config.getIpTerminal();
            int portaTransacao = this.config.getTransactionPort();
            int portaStatus = this.config.getStatusPort();
            int timeout = this.config.getResponseTimeout();
            String senhaTerminal = this.config.getPassword();
            boolean senhaHabilitada = this.config.isPasswordEnabled();
            // Passing false for persistence keeps these calls from writing the values straight
            // back to the configuration.
            String terminalResponse = setTerminal(ipTerminal, portaTransacao, portaStatus, false);
            if (getBridgeCode(terminalResponse) != 0) {
                Log.d(TAG, terminalResponse);
            }
            String timeoutResponse = setTimeout(timeout, false);
            if (getBridgeCode(timeoutResponse) != 0) {
                Log.d(TAG, timeoutResponse);
            }
            String passwordResponse = setPassword(senhaTerminal, senhaHabilitada, false);
            if (getBridgeCode(passwordResponse) != 0) {
                Log.d(TAG, passwordResponse);
            }
            Log.d(TAG, String.format("ipTerminal: %s", this.terminalIp));
            Log.d(TAG, String.format("portaTransacao: %d", this.transactionPort));
            Log.d(TAG, String.format("portaStatus: %d", this.statusPort));
            Log.d(TAG, String.format("timeoutResposta: %d", this.timeoutMs));
            // Only whether a password exists is logged, masked as ***.
            Log.d(TAG, String.format("senha: %s", this.password.isEmpty() ? "" : "***"));
            Log.d(TAG, String.format("senhaHabilitada: %s", this.passwordEnabled ? "true" : "false"));
            return;
        }
        Log.e(TAG, "Erro ao ler arquivo de configuracao");
    }

    /**
     * Card types 0, 1 and 2 pass unchanged with the code cleared; any other value returns 0 with
     * code -1214, so 5 gives 0 and -1214. A result of 0 later means no tipoCartao is sent.
     */
    private int toCardType(int cardType, Quantity amount) {
        if (cardType != 0) {
            if (cardType == 1) {
                amount.setAmount(0);
                return 1;
            } else if (cardType != 2) {
                amount.setAmount(-1214);
                return 0;
            } else {
                amount.setAmount(0);
                return 2;
            }
        } else {
            amount.setAmount(0);
            return 0;
        }
    }

    /**
     * Values 0 to 3 pass unchanged; any other value, such as 4 or -1, yields 0 and code -1215.
     * Only 2 and 3 later let numParcelas into a credit request.
     */
    private int toFinancingType(int financingType, Quantity amount) {
        if (financingType != 0) {
            if (financingType == 1) {
                amount.setAmount(0);
                return 1;
            } else if (financingType != 2) {
                if (financingType != 3) {
                    amount.setAmount(-1215);
                    return 0;
                }
                amount.setAmount(0);
                return 3;
            } else {
                amount.setAmount(0);
                return 2;
            }
        } else {
            amount.setAmount(0);
            return 0;
        }
    }

    /**
     * Null gives -1211, and an empty string is accepted as 0, which buildRequestJson treats as no
     * valorTotal. Otherwise the text must be a whole number that Long.parseLong accepts, so
     * "15.00" or a value beyond the long range gives -1212. A parsed value below 1, such as "0" or
     * "-5", gives -1213, while "1500" returns 1500 with code 0.
     */
    private long parseTotalValue(String value, Quantity amount) {
        int errorCode;
        if (value != null) {
            if (value.equals("")) {
                amount.setAmount(0);
                return 0;
            }
            // Preset so that a NumberFormatException, swallowed below, leaves -1212 as the result.
            errorCode = -1212;
            try {
                long parsed = Long.parseLong(value);
                if (parsed >= 1) {
                    amount.setAmount(0);
                    return parsed;
                }
                errorCode = -1213;
            } catch (Exception e) {
            }
        } else {
            errorCode = -1211;
        }
        amount.setAmount(errorCode);
        return 0;
    }

    /**
     * Sends one prepared request and returns the bridge JSON. The status query must succeed first,
     * and its code is read as a bitmask rather than as a result. After a successful connect, each
     * exit path disconnects the transaction socket, so a later checkReady(false) sees it free
     * again.
     */
    private String runTransaction(String payload) {
        Quantity resultCode = new Quantity();
        resultCode.setAmount(-1);
        String statusResponse = queryStatus(resultCode);
        // A negative code means checkReady, the status connection or the status reply failed; that
        // bridge JSON is returned as is.
        if (resultCode.getAmount() < 0) {
            return statusResponse;
        }
        // With status 3 both flags are set and the busy check wins, giving -1241.
        boolean terminalBusy = getStatusFlag(resultCode.getAmount(), 0) != 0;
        boolean screenLocked = getStatusFlag(resultCode.getAmount(), 1) != 0;
        if (terminalBusy) {
            return buildResponse(-1241, "Já existe uma transação em andamento", null);
        }
        if (screenLocked) {
            return buildResponse(-1247, "Terminal está com a tela bloqueada, não é possível iniciar a transação", null);
        }
        // A failed connect still calls disconnect, so the socket is left unconnected for
        // checkReady.
        if (!this.transactionChannel.connect(this.terminalIp, this.transactionPort)) {
            this.transactionChannel.disconnect();
            return buildResponse(-1242, "Erro ao se conectar com o serviço de transação", null);
        }
        // String.getBytes() uses the platform default charset. totalLength adds the two framing
        // bytes, so a short write on any of the three pieces shows up below.
        byte[] payloadBytes = payload.getBytes();
        int totalLength = payloadBytes.length + 2;
        // Payload is framed between STX (0x02) and ETX (0x03)
        int sent = this.transactionChannel.writeRequest(new byte[]{2}) + this.transactionChannel.writeRequest(payloadBytes) + this.transactionChannel.writeRequest(new byte[]{3});
        // sent sums what writeRequest reports for the STX byte, the payload and the ETX byte.
        if (sent < totalLength) {
            this.transactionChannel.disconnect();
            return buildResponse(-1243, "Erro ao enviar dados da transação ao terminal", null);
        }
        // First read, with -1 passed for the timeout, takes the terminal's acknowledgement, which
        // is parsed like any reply. A non-zero code there ends the transaction with that code and
        // content.
        byte[] immediateResponse = this.transactionChannel.readResponse(false, -1);
        if (immediateResponse == null) {
            this.transactionChannel.disconnect();
            return buildResponse(-1244, "Terminal não confirmou o recebimento da transação", null);
        }
        resultCode.setAmount(-1);
        String responseData = parseResponse(immediateResponse, resultCode);
        Log.d(TAG, responseData);
        if (resultCode.getAmount() != 0) {
            this.transactionChannel.disconnect();
            return buildResponse(resultCode.getAmount(), responseData, null);
        }
        // The second read waits up to timeoutMs for the final result; the socket is closed before
        // the reply is parsed.
        byte[] finalResponse = this.transactionChannel.readResponse(true, this.timeoutMs);
        this.transactionChannel.disconnect();
        if (finalResponse == null) {
            return buildResponse(-1245, "Erro ao ler o retorno da transação", null);
        }
        resultCode.setAmount(-1);
        String finalData = parseResponse(finalResponse, resultCode);
        if (resultCode.getAmount() != 0) {
            return buildResponse(resultCode.getAmount(), finalData, null);
        }
        // A special-operation reply keeps code 0, but its content becomes the message instead of
        // being merged into the response object.
        if (resultCode.isSelected()) {
            return buildResponse(resultCode.getAmount(), finalData, null);
        }
        // For a normal success, reply content that is a JSON object is merged, so its fields
        // appear beside e1_bridge_code 0.
        return buildResponse(0, "Sucesso", finalData);
    }

    /**
     * Path for the custom operations. After checkReady(false), the fields the operation does not
     * use get values that pass validation: transaction id 0, and empty total, nsu and date with
     * card fields 0. So only the caller's own fields can fail, and a failure becomes "Parâmetro
     * inválido" with the validator's code.
     */
    private String sendOperation(int operation, String pdv, String xml, String assQRCode, int indexCsc, String csc, String novaSenha, boolean novaSenhaHabilitada) {
        String readyCheck = checkReady(false);
        if (getBridgeCode(readyCheck) != 0) {
            return readyCheck;
        }
        Quantity resultCode = new Quantity(-1);
        String jsonMessage = buildRequestJson(operation, -1, 0, pdv, xml, assQRCode, indexCsc, csc, novaSenha, novaSenhaHabilitada, "", 0, 0, 0, "", "", true, "", resultCode);
        if (resultCode.getAmount() != 0) {
            return buildResponse(resultCode.getAmount(), "Parâmetro inválido", null);
        }
        return runTransaction(jsonMessage);
    }

    /**
     * Reads e1_bridge_code back from a response built by buildResponse. Text that is not a JSON
     * object, or that lacks the key as an int, gives -9999, which callers treat as any failure
     * because they only test for non-zero.
     */
    private int getBridgeCode(String response) {
        JSONObject json;
        try {
            json = new JSONObject(response);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Error: " + e.toString());
            return -9999;
        }
        try {
            return json.getInt("e1_bridge_code");
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "extraKeyCode invalido ou nao encontrado");
            return -9999;
        }
    }

    /**
     * When content parses as a JSON object, it becomes the base object and the two bridge keys are
     * added on top, replacing keys of the same name. Content that is not JSON is logged and
     * dropped. For code 0, message "Sucesso" and content {"x":1}, the result holds x,
     * e1_bridge_code 0 and e1_bridge_msg "Sucesso".
     */
    private String buildResponse(int code, String message, String content) {
        JSONObject json = new JSONObject();
        try {
            if (content != null) {
                try {
                    json = new JSONObject(content);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.i(TAG, "Error: " + e.toString());
                }
            }
            json.put("e1_bridge_code", code);
            json.put("e1_bridge_msg", message);
            return json.toString();
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(TAG, "Error: " + e.toString());
            return json.toString();
        }
    }

    /**
     * Maps coupon types 1, 2 and 3 to operations 101, 102 and 103; any other type returns -1228
     * before checkReady runs. pdv is fixed at "0" because buildRequestJson adds pdv to a custom
     * request only for operation 100.
     */
    private String printCouponOperation(String xml, String assQRCode, int indexCsc, String csc, int couponType) {
        int baseOperation;
        if (couponType == 1) {
            baseOperation = 101;
        } else if (couponType == 2) {
            baseOperation = 102;
        } else if (couponType == 3) {
            baseOperation = 103;
        } else {
            return buildResponse(-1228, "Parâmetro tipoCupom inválido", null);
        }
        return sendOperation(baseOperation, "0", xml, assQRCode, indexCsc, csc, "", false);
    }

    /**
     * These three wrappers delegate the format rules to BridgeLogger.
     */
    private boolean isValidTerminalId(String terminalId) {
        return BridgeLogger.isValidPdv(terminalId);
    }

    private boolean isHexString(String value) {
        return BridgeLogger.isHexString(value);
    }

    private boolean isValidNsu(String nsu) {
        return BridgeLogger.isValidNsu(nsu);
    }

    /**
     * Builds the request string in two modes. With isCustomRequest true, requestCode picks which
     * group of params is sent; otherwise defaultRequestCode becomes the operation and transaction
     * fields are sent. All validators run first in a fixed order, and each resets quantity to 0 on
     * success. The first failure stops the build, leaving its code in quantity and returning an
     * empty string. On success quantity holds 0, and its selected flag records the mode.
     */
    private String buildRequestJson(int requestCode, int defaultRequestCode, int transactionId, String pdv, String xml, String assQRCode, int indexCsc, String csc, String newPassword, boolean newPasswordEnabled, String totalValue, int cardType, int financingType, int installments, String nsu, String dateTime, boolean isCustomRequest, String applicationData, Quantity quantity) {
        // A single installment with financing type 1 is sent without installments
        if (installments == 1 && financingType == 1) {
            // Without this reset, validateNumParcelas would reject 1 with -1216; with financing
            // type 2 or 3, a count of 1 still fails.
            installments = 0;
        }
        int idTransacao = validateIdTransacao(transactionId, quantity);
        if (quantity.getAmount() != 0) {
            Log.e(TAG, "Error validating idTransacao: " + quantity);
            return "";
        }
        String validPdv = validatePdv(pdv, quantity);
        if (quantity.getAmount() != 0) {
            Log.e(TAG, "Error validating pdv: " + quantity);
            return "";
        }
        String validXml = validateXml(xml, quantity);
        if (quantity.getAmount() != 0) {
            Log.e(TAG, "Error validating xml: " + quantity);
            return "";
        }
        String validAssQRCode = validateAssQRCode(assQRCode, quantity);
        if (quantity.getAmount() != 0) {
            Log.e(TAG, "Error validating assQRCode: " + quantity);
            return "";
        }
        int validIndexCsc = validateIndexCsc(indexCsc, quantity);
        if (quantity.getAmount() != 0) {
            Log.e(TAG, "Error validating indexcsc: " + quantity);
            return "";
        }
        String validCsc = validateCsc(csc, quantity);
        if (quantity.getAmount() != 0) {
            Log.e(TAG, "Error validating csc: " + quantity);
            return "";
        }
        String novaSenha = validateSenha(newPassword, newPasswordEnabled, quantity);
        if (quantity.getAmount() != 0) {
            Log.e(TAG, "Error validating senha: " + quantity);
            return "";
        }
        // An empty totalValue passes as 0, the value that leaves valorTotal out below.
        long valorTotal = parseTotalValue(totalValue, quantity);
        if (quantity.getAmount() != 0) {
            Log.e(TAG, "Error validating valorTotal: " + quantity);
            return "";
        }
        int tipoCartao = toCardType(cardType, quantity);
        if (quantity.getAmount() != 0) {
            Log.e(TAG, "Error validating tipoCartao: " + quantity);
            return "";
        }
        int tipoFinanciamento = toFinancingType(financingType, quantity);
        if (quantity.getAmount() != 0) {
            Log.e(TAG, "Error validating tipoFinanciamento: " + quantity);
            return "";
        }
        int numParcelas = validateNumParcelas(installments, quantity);
        if (quantity.getAmount() != 0) {
            Log.e(TAG, "Error validating numParcelas: " + quantity);
            return "";
        }
        String validNsu = validateNsu(nsu, quantity);
        if (quantity.getAmount() != 0) {
            Log.e(TAG, "Error validating nsu: " + quantity);
            return "";
        }
        String dataHora = validateDataHora(dateTime, quantity);
        if (quantity.getAmount() != 0) {
            Log.e(TAG, "Error validating dataHora: " + quantity);
            return "";
        }
        String parametro = validateParametro(applicationData, quantity);
        if (quantity.getAmount() != 0) {
            Log.e(TAG, "Error validating parametro: " + quantity);
            return "";
        }
        JSONObject operationObject = new JSONObject();
        JSONObject parameterObject = new JSONObject();
        try {
            // Each custom code adds at most one group of keys; a code with no branch here is sent
            // with empty params.
            if (isCustomRequest) {
                if (requestCode == 100) {
                    parameterObject.put("pdv", validPdv);
                }
                // Operations 101 to 103 all carry the xml; 102 adds the signature, and 103 adds
                // the CSC index and code.
                if (requestCode == 101 || requestCode == 102 || requestCode == 103) {
                    parameterObject.put("xml", validXml);
                    if (requestCode == 102) {
                        parameterObject.put("assQRCode", validAssQRCode);
                    } else if (requestCode == 103) {
                        parameterObject.put("indexcsc", validIndexCsc);
                        parameterObject.put("csc", validCsc);
                    }
                }
                // novaSenha is the hash from validateSenha, or empty when no password is given;
                // the enabled flag is sent as passed.
                if (requestCode == 104) {
                    parameterObject.put("novaSenha", novaSenha);
                    parameterObject.put("novaSenhaHabilitada", newPasswordEnabled);
                }
                // Codes 105 to 122 each send parametro under their own key.
                if (requestCode == 106) {
                    parameterObject.put("html", parametro);
                }
                if (requestCode == 105) {
                    parameterObject.put("status", parametro);
                }
                if (requestCode == 110) {
                    parameterObject.put("persoCorBackground", parametro);
                }
                if (requestCode == 107) {
                    parameterObject.put("persoCorBotao", parametro);
                }
                if (requestCode == 108) {
                    parameterObject.put("persoCorFonte", parametro);
                }
                if (requestCode == 111) {
                    parameterObject.put("persoFonte", parametro);
                }
                if (requestCode == 109) {
                    parameterObject.put("persoLogo", parametro);
                }
                if (requestCode == 112) {
                    parameterObject.put("persoPagIconeToolbar", parametro);
                }
                if (requestCode == 113) {
                    parameterObject.put("persoPagFonte", parametro);
                }
                if (requestCode == 114) {
                    parameterObject.put("persoPagCorFonte", parametro);
                }
                if (requestCode == 115) {
                    parameterObject.put("persoPagCorFonteTeclado", parametro);
                }
                if (requestCode == 116) {
                    parameterObject.put("persoPagCorFundoToolbar", parametro);
                }
                if (requestCode == 117) {
                    parameterObject.put("persoPagCorFundoTela", parametro);
                }
                if (requestCode == 118) {
                    parameterObject.put("persoPagCorTeclaLibTeclado", parametro);
                }
                if (requestCode == 119) {
                    parameterObject.put("persoPagCorFundoTeclado", parametro);
                }
                if (requestCode == 120) {
                    parameterObject.put("persoPagTextoCxEdicao", parametro);
                }
                if (requestCode == 121) {
                    parameterObject.put("persoPagSeparadorMenu", parametro);
                }
                if (requestCode == 122) {
                    parameterObject.put("persoPagComprovante", parametro);
                }
            } else {
                // Transaction requests always carry idTransacao and pdv; the other fields depend
                // on defaultRequestCode.
                parameterObject.put("idTransacao", idTransacao);
                parameterObject.put("pdv", validPdv);
                // Code 1 comes from startSale and code 4 from startSaleCancellation; any other
                // code, such as those from runOperation, sends only the two fields above.
                if (defaultRequestCode != 1) {
                    if (defaultRequestCode == 4) {
                        // Cancellation fields are optional: empty strings and a zero total are
                        // left out.
                        if (!validNsu.equals("")) {
                            parameterObject.put("nsu", validNsu);
                        }
                        if (!dataHora.equals("")) {
                            parameterObject.put("dataHora", dataHora);
                        }
                        if (valorTotal != 0) {
                            parameterObject.put("valorTotal", valorTotal);
                        }
                    }
                } else {
                    // A debit sale (tipoCartao 2) sends only valorTotal and tipoCartao; financing
                    // and installments are considered only when tipoCartao is 1. For example, a
                    // credit sale with financing 2 and 3 installments sends tipoFinanciamento 2
                    // and numParcelas 3. Financing 1 sends tipoFinanciamento 1 but no numParcelas.
                    if (valorTotal != 0) {
                        parameterObject.put("valorTotal", valorTotal);
                    }
                    if (tipoCartao != 0) {
                        parameterObject.put("tipoCartao", tipoCartao);
                    }
                    if (parameterObject.has("tipoCartao") && parameterObject.getInt("tipoCartao") == 1) {
                        if (tipoFinanciamento != 0) {
                            parameterObject.put("tipoFinanciamento", tipoFinanciamento);
                        }
                        if (parameterObject.has("tipoFinanciamento") && (parameterObject.getInt("tipoFinanciamento") == 2 || parameterObject.getInt("tipoFinanciamento") == 3) && numParcelas != 0) {
                            parameterObject.put("numParcelas", numParcelas);
                        }
                    }
                }
            }
            // For transaction requests, the operation number comes from defaultRequestCode.
            if (!isCustomRequest) {
                requestCode = defaultRequestCode;
            }
            operationObject.put("operation", requestCode);
            operationObject.put("params", parameterObject);
            // The stored password goes out only when enabled; otherwise the key is present with an
            // empty value.
            operationObject.put("password", this.passwordEnabled ? this.password : "");
            String jsonMessage = operationObject.toString();
            // Passwords are left out of the logged request
            JSONObject loggedObject = new JSONObject(jsonMessage);
            loggedObject.remove("password");
            // getJSONObject finds params because it is always put above, and remove on a missing
            // key does nothing.
            loggedObject.getJSONObject("params").remove("novaSenha");
            Log.i(TAG, loggedObject.toString());
            quantity.setAmount(0);
            quantity.setSelected(isCustomRequest);
            return jsonMessage;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Error: " + e.toString());
            quantity.setAmount(-1);
            return "";
        }
    }

    /**
     * Decodes a terminal reply with the platform default charset and expects a JSON object with an
     * int code and a content read by getString. is_special_operation is optional and defaults to
     * false. code goes into quantity's amount and the flag into its selected state, and content is
     * returned. A missing code or content sets -1 and returns "Invalid JSON"; bytes that are not a
     * JSON object set -1 and return the exception text.
     */
    private String parseResponse(byte[] bytes, Quantity quantity) {
        boolean isSpecialOperation;
        int code;
        String content;
        try {
            JSONObject json = new JSONObject(new String(bytes));
            try {
                code = json.getInt("code");
                try {
                    content = json.getString("content");
                    try {
                        isSpecialOperation = json.getBoolean("is_special_operation");
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(TAG, "isSpecialOperation invalido ou nao encontrado");
                        isSpecialOperation = false;
                        Log.d(TAG, "code: " + code);
                        quantity.setAmount(code);
                        quantity.setSelected(isSpecialOperation);
                        return content;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "jsonContent invalido ou nao encontrado");
                    quantity.setAmount(-1);
                    return "Invalid JSON";
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "jsonCode invalido ou nao encontrado");
                quantity.setAmount(-1);
                return "Invalid JSON";
            }
            Log.d(TAG, "code: " + code);
            quantity.setAmount(code);
            quantity.setSelected(isSpecialOperation);
            return content;
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "Error: " + e.toString());
            quantity.setAmount(-1);
            return e.toString();
        }
    }

    // Bit 0 of the status: terminal busy; bit 1: screen locked
    private int getStatusFlag(int status, int flag) {
        // A negative status, or a flag other than 0 or 1, yields -1. For example, status 2 gives 0
        // for flag 0 and 1 for flag 1.
        if (status < 0) {
            return -1;
        }
        if (flag != 0) {
            if (flag != 1) {
                return -1;
            }
            if ((status & 2) != 0) {
                return 1;
            }
        } else if ((status & 1) != 0) {
            return 1;
        }
        return 0;
    }

    /**
     * Turns a non-negative status into two labels joined by "|". Status 1 gives "Terminal
     * ocupado|Tela desbloqueada", status 2 gives "Terminal livre|Tela bloqueada", and a negative
     * status gives an empty string.
     */
    private String describeStatus(int status) {
        if (status < 0) {
            return "";
        }
        boolean busy = getStatusFlag(status, 0) != 0;
        boolean locked = getStatusFlag(status, 1) != 0;
        StringBuilder sb = new StringBuilder();
        sb.append(busy ? "Terminal ocupado" : "Terminal livre");
        sb.append('|');
        sb.append(locked ? "Tela bloqueada" : "Tela desbloqueada");
        return sb.toString();
    }

    /**
     * Runs one status round trip on the status port: connect, read one reply without writing
     * anything, disconnect. On success quantity holds the terminal's code, which runTransaction
     * and getStatus read as the status bitmask. The return value is the bridge JSON with that code
     * and the reply content as message. A local failure, including an unparseable reply, sets -1.
     */
    private String queryStatus(Quantity quantity) {
        String readyCheck = checkReady(true);
        if (getBridgeCode(readyCheck) != 0) {
            quantity.setAmount(-1);
            return readyCheck;
        }
        if (!this.statusChannel.connect(this.terminalIp, this.statusPort)) {
            this.statusChannel.disconnect();
            quantity.setAmount(-1);
            return buildResponse(-1232, "Erro ao se conectar com o serviço de status", null);
        }
        byte[] responseData = this.statusChannel.readResponse(false, -1);
        this.statusChannel.disconnect();
        if (responseData == null) {
            quantity.setAmount(-1);
            return buildResponse(-1233, "Erro ao ler o retorno do status", null);
        }
        String responseMessage = parseResponse(responseData, quantity);
        return buildResponse(quantity.getAmount(), responseMessage, null);
    }

    /**
     * Transaction counterpart of sendOperation. The fiscal and password fields get fixed filler
     * values ("</>" for xml, the placeholder signature, "." for csc, an empty new password with
     * the flag off), because buildRequestJson validates them on every path. operation reaches the
     * request through defaultRequestCode.
     */
    private String sendCommand(int operation, int transactionId, String pdv, String totalValue, int cardType, int financingType, int installments, String nsu, String dateTime) {
        String readyCheck = checkReady(false);
        if (getBridgeCode(readyCheck) != 0) {
            return readyCheck;
        }
        Quantity resultCode = new Quantity(-1);
        String jsonMessage = buildRequestJson(-1, operation, transactionId, pdv, "</>", ASS_QRCODE_PLACEHOLDER, 0, ".", "", false, totalValue, cardType, financingType, installments, nsu, dateTime, false, "", resultCode);
        if (resultCode.getAmount() != 0) {
            return buildResponse(resultCode.getAmount(), "Parâmetro inválido", null);
        }
        return runTransaction(jsonMessage);
    }

    /**
     * A sale is operation 1; nsu and date are empty, so they pass validation and are never sent on
     * this path.
     */
    private String startSale(int transactionId, String pdv, String totalValue, int cardType, int financingType, int installments) {
        return sendCommand(1, transactionId, pdv, totalValue, cardType, financingType, installments, "", "");
    }

    /**
     * Empty means no date, and null gives -1219. Text is parsed first as dd/MM/yyyy HH:mm:ss, then
     * as dd/MM/yyyy, and returned reformatted in the full pattern, so a date-only value gains
     * 00:00:00. Text that matches neither pattern gives -1220. SimpleDateFormat is lenient by
     * default, so out-of-range day or month values roll over instead of failing.
     */
    private String validateDataHora(String dateStr, Quantity quantity) {
        if (dateStr != null) {
            if (dateStr.equals("")) {
                quantity.setAmount(0);
                return "";
            }
            DateFormat sdfFull = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            DateFormat sdfDate = new SimpleDateFormat("dd/MM/yyyy");
            try {
                Date parsedDate = sdfFull.parse(dateStr);
                quantity.setAmount(0);
                return sdfFull.format(parsedDate);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "Error: " + e.getMessage());
                try {
                    Date datePart = sdfDate.parse(dateStr);
                    quantity.setAmount(0);
                    return sdfFull.format(datePart);
                } catch (Exception e2) {
                    e2.printStackTrace();
                    Log.e(TAG, "Error: " + e2.getMessage());
                    quantity.setAmount(-1220);
                    return "";
                }
            }
        } else {
            quantity.setAmount(-1219);
            return "";
        }
    }

    /**
     * Accepts 0 to 999999, while -1 or 1000000 gives -1225 and 0.
     */
    private int validateIdTransacao(int transactionId, Quantity quantity) {
        if (transactionId < 0 || transactionId > 999999) {
            quantity.setAmount(-1225);
            return 0;
        }
        quantity.setAmount(0);
        return transactionId;
    }

    /**
     * Empty means no NSU and passes; null gives -1217, and text that BridgeLogger.isValidNsu
     * rejects gives -1218.
     */
    private String validateNsu(String nsu, Quantity quantity) {
        if (nsu == null) {
            quantity.setAmount(-1217);
            return "";
        } else if (nsu.equals("")) {
            quantity.setAmount(0);
            return "";
        } else {
            if (isValidNsu(nsu)) {
                quantity.setAmount(0);
                return nsu;
            }
            quantity.setAmount(-1218);
            return "";
        }
    }

    /**
     * 0 means no installment count; 1 and negatives give -1216, while 2 and above pass unchanged.
     */
    private int validateNumParcelas(int numParcelas, Quantity quantity) {
        if (numParcelas == 0) {
            quantity.setAmount(0);
            return 0;
        } else if (numParcelas < 2) {
            quantity.setAmount(-1216);
            return 0;
        } else {
            quantity.setAmount(0);
            return numParcelas;
        }
    }

    /**
     * Only null fails, with -1255; any other text, empty included, is returned as given.
     */
    private String validateParametro(String applicationData, Quantity quantity) {
        if (applicationData == null) {
            quantity.setAmount(-1255);
            return "";
        } else if (applicationData.equals("")) {
            quantity.setAmount(0);
            return "";
        } else {
            quantity.setAmount(0);
            return applicationData;
        }
    }

    /**
     * Unlike the other string validators, an empty pdv gets no special case: it passes only if
     * BridgeLogger.isValidPdv accepts it. Null gives -1226 and a rejected value gives -1227, and
     * both return "0".
     */
    private String validatePdv(String pdv, Quantity quantity) {
        if (pdv == null) {
            quantity.setAmount(-1226);
            return "0";
        } else if (isValidTerminalId(pdv)) {
            quantity.setAmount(0);
            return pdv;
        } else {
            quantity.setAmount(-1227);
            return "0";
        }
    }

    /**
     * Null gives -1207. Empty is allowed only when the password is disabled (-1208 otherwise) and
     * stays empty. Any other text is hashed with BridgeLogger.hashPassword, and a missing digest
     * algorithm gives -9999.
     */
    private String validateSenha(String password, boolean passwordEnabled, Quantity quantity) {
        if (password == null) {
            quantity.setAmount(-1207);
            return "";
        } else if (password.isEmpty() && passwordEnabled) {
            quantity.setAmount(-1208);
            return "";
        } else {
            try {
                String hash = password.isEmpty() ? password : BridgeLogger.hashPassword(password);
                quantity.setAmount(0);
                return hash;
            } catch (NoSuchAlgorithmException e) {
                quantity.setAmount(-9999);
                return "";
            }
        }
    }

    /**
     * Checks run in order: an IP must be set (-1206); a status request fails only if the status
     * socket is still connected (-1231); a transaction request fails if the transaction socket is
     * still connected (-1241). Status requests ignore the transaction socket, which lets
     * runTransaction query status before it connects.
     */
    private String checkReady(boolean isStatusRequest) {
        if (this.terminalIp.isEmpty()) {
            return buildResponse(-1206, "IP do terminal não foi informado", null);
        } else if (isStatusRequest && this.statusChannel.isConnected()) {
            return buildResponse(-1231, "Já existe uma consulta de status em andamento", null);
        } else if (isStatusRequest || !this.transactionChannel.isConnected()) {
            return buildResponse(0, "Sucesso", null);
        } else {
            return buildResponse(-1241, "Já existe uma transação em andamento", null);
        }
    }

    /**
     * Null gives -1229 and empty gives -1230, both returning "</>", the same filler the callers
     * pass when no document is sent.
     */
    String validateXml(String xml, Quantity quantity) {
        if (xml == null) {
            quantity.setAmount(-1229);
            return "</>";
        } else if (xml.isEmpty()) {
            quantity.setAmount(-1230);
            return "</>";
        } else {
            quantity.setAmount(0);
            return xml;
        }
    }

    /**
     * Code 0 is logged at info level; anything else, -9999 included, is logged at error level.
     */
    void logResult(int code) {
        if (code == 0) {
            Log.i(TAG, String.format("Resultado: %d", code));
        } else {
            Log.e(TAG, String.format("Resultado: %d", code));
        }
    }

    /**
     * Uses getBridgeCode, so a response that is not bridge JSON logs -9999.
     */
    void logResultFromJson(String response) {
        logResult(getBridgeCode(response));
    }

    /**
     * Local failures come back as their own bridge JSON. Otherwise the terminal's code stays as
     * e1_bridge_code and the message becomes the describeStatus text, so a terminal reporting
     * status 1 returns code 1, not 0.
     */
    public String getStatus() {
        Quantity resultCode = new Quantity(-1);
        String statusResponse = queryStatus(resultCode);
        if (resultCode.getAmount() < 0) {
            return statusResponse;
        }
        String statusMessage = describeStatus(resultCode.getAmount());
        return buildResponse(resultCode.getAmount(), statusMessage, null);
    }

    /**
     * Operation 100 is the only custom request that sends pdv; the fiscal fields get filler
     * values.
     */
    public String queryLastTransaction(String pdv) {
        BridgeLogger.logParams(TAG, pdv);
        return sendOperation(100, pdv, "</>", ASS_QRCODE_PLACEHOLDER, 0, ".", "", false);
    }

    /**
     * The message is the IP, the transaction port and the status port joined by "|"; with default
     * ports it ends in |3000|3001. An empty IP gives a leading "|".
     */
    public String getConfig() {
        return buildResponse(0, this.terminalIp + '|' + this.transactionPort + '|' + this.statusPort, null);
    }

    /**
     * Whole seconds, truncated by integer division: 180000 ms gives "180".
     */
    public String getTimeoutSeconds() {
        return buildResponse(0, Integer.toString(this.timeoutMs / 1000), null);
    }

    /**
     * If NfceXmlReader.decodeInput throws, xml keeps the caller's text because the assignment
     * never happens. Coupon type 3 becomes operation 103, which sends the CSC index and code.
     */
    public String printNfceReceipt(String xml, int indexCsc, String csc) {
        BridgeLogger.logParams(TAG, xml, String.valueOf(indexCsc), csc);
        try {
            xml = NfceXmlReader.decodeInput(xml);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return printCouponOperation(xml, ASS_QRCODE_PLACEHOLDER, indexCsc, csc, 3);
    }

    /**
     * Same fallback as above with CfeReader.parseCfeData; type 1 becomes operation 101, which
     * sends only the xml.
     */
    public String printCoupon(String cfeXml) {
        BridgeLogger.logParams(TAG, cfeXml);

        try {
            cfeXml = CfeReader.parseCfeData(cfeXml);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return printCouponOperation(cfeXml, ASS_QRCODE_PLACEHOLDER, 0, ".", 1);
    }

    /**
     * Type 2 becomes operation 102; assinatura must be exactly 344 characters, or buildRequestJson
     * fails with -1252.
     */
    public String sendFiscalDocument(String xml, String assinatura) {
        BridgeLogger.logParams(TAG, xml, assinatura);

        try {
            xml = ResponseDecoder.decodeResponse(xml);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return printCouponOperation(xml, assinatura, 0, ".", 2);
    }

    /**
     * Operation 4: nsu, dataHora and valorTotal are each optional and are sent only when non-empty
     * or non-zero. Card fields are 0, so they pass validation.
     */
    public String startSaleCancellation(int idTransacao, String pdv, String valorTotal, String dataHora, String nsu) {
        BridgeLogger.logParams(TAG, String.valueOf(idTransacao), pdv, valorTotal, dataHora, nsu);
        return sendCommand(4, idTransacao, pdv, valorTotal, 0, 0, 0, nsu, dataHora);
    }

    /**
     * Maps commands 0 to 5 onto terminal operations 2, 15, 23, 24, 19 and 16; anything else
     * returns -1221 before any connection. These requests send only idTransacao and pdv.
     */
    public String runOperation(int transactionId, String pdv, int operationCommand) {
        BridgeLogger.logParams(TAG, String.valueOf(transactionId), pdv, String.valueOf(operationCommand));
        int androidOperation;
        if (operationCommand == 0) {
            androidOperation = 2;
        } else if (operationCommand == 1) {
            androidOperation = 15;
        } else if (operationCommand == 2) {
            androidOperation = 23;
        } else if (operationCommand == 3) {
            androidOperation = 24;
        } else if (operationCommand == 4) {
            androidOperation = 19;
        } else if (operationCommand == 5) {
            androidOperation = 16;
        } else {
            return buildResponse(-1221, "Parâmetro operacao inválido", null);
        }
        return sendCommand(androidOperation, transactionId, pdv, "", 0, 0, 0, "", "");
    }

    /**
     * Card type 1 allows tipoFinanciamento and numParcelas into the request; financing type 1 with
     * 1 installment is accepted as no installment count.
     */
    public String startCreditSale(int transactionId, String pdv, String totalValue, int financingType, int installments) {
        BridgeLogger.logParams(TAG, String.valueOf(transactionId), pdv, totalValue, String.valueOf(financingType), String.valueOf(installments));
        return startSale(transactionId, pdv, totalValue, 1, financingType, installments);
    }

    /**
     * Card type 2, with financing and installments 0, so only valorTotal and tipoCartao join the
     * id and pdv.
     */
    public String startDebitSale(int transactionId, String pdv, String totalValue) {
        BridgeLogger.logParams(TAG, String.valueOf(transactionId), pdv, totalValue);
        return startSale(transactionId, pdv, totalValue, 2, 0, 0);
    }

    /**
     * Takes two input forms. With persistirArquivo false, as the constructor calls it, senha must
     * be empty or a 64-character hex string and is stored unchanged. With persistirArquivo true, a
     * non-empty senha is hashed with BridgeLogger.hashPassword, a setting equal to the current one
     * returns -1209, and the new values are written to the configuration. Only the enabled flag is
     * logged.
     */
    public String setPassword(String senha, boolean senhaHabilitada, boolean persistirArquivo) {
        BridgeLogger.logParams(TAG, String.valueOf(senhaHabilitada));
        if (senha == null) {
            return buildResponse(-1207, "Parâmetro senha não pode ser null", null);
        } else if (senha.isEmpty() && senhaHabilitada) {
            return buildResponse(-1208, "Senha do terminal não foi informada", null);
        } else if (!persistirArquivo && !senha.isEmpty() && (senha.length() != 64 || !isHexString(senha))) {
            return buildResponse(-9999, "Senha do terminal indefinida", null);
        } else {
            String novaSenha = senha;
            if (persistirArquivo) {
                try {
                    if (!novaSenha.isEmpty()) {
                        novaSenha = BridgeLogger.hashPassword(novaSenha);
                    }
                    // Compared after hashing, so re-entering the current password with the same
                    // flag is caught.
                    if (this.password.equals(novaSenha) && this.passwordEnabled == senhaHabilitada) {
                        return buildResponse(-1209, "Configuração de senha solicitada já está em uso", null);
                    }
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                    Log.e(TAG, "Error: " + e.toString());
                    return buildResponse(-9999, e.toString(), null);
                }
            }
            this.password = novaSenha;
            this.passwordEnabled = senhaHabilitada;
            if (persistirArquivo) {
                this.config.setPassword(novaSenha);
                this.config.setPasswordEnabled(this.passwordEnabled);
                this.config.saveConfig();
                Log.d(TAG, "Arquivo de configuracao atualizado com sucesso");
            }
            return buildResponse(0, "Sucesso", null);
        }
    }

    /**
     * Sends operation 104 with the new password, which validateSenha hashes; this object's own
     * password and flag are not changed here.
     */
    public String changePassword(String novaSenha, boolean novaSenhaHabilitada) {
        BridgeLogger.logParams(TAG, String.valueOf(novaSenhaHabilitada));
        return sendOperation(104, "0", "</>", ASS_QRCODE_PLACEHOLDER, 0, ".", novaSenha, novaSenhaHabilitada);
    }

    /**
     * Each octet must be 0 to 255 in decimal, with up to three digits, so "010" passes. A port of
     * 0 selects the default 3000 or 3001 before the range checks. The two ports must differ:
     * transaction 3001 with status 0 fails with -1204. The fields change only when all checks
     * pass.
     */
    public String setTerminal(String terminalIp, int transactionPort, int statusPort, boolean persistirArquivo) {
        BridgeLogger.logParams(TAG, terminalIp, String.valueOf(transactionPort), String.valueOf(statusPort));

        if (!Pattern.compile("^(25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.(25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.(25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.(25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)$")
                .matcher(terminalIp).matches()) {
            return buildResponse(-1201, "IP informado para o terminal não é um IPv4 válido", null);
        }

        int novaTransactionPort = (transactionPort == 0) ? 3000 : transactionPort;
        int novaStatusPort = (statusPort == 0) ? 3001 : statusPort;

        if (novaTransactionPort < 1 || novaTransactionPort > 65535) {
            return buildResponse(-1202, "Porta de transação informada é inválida", null);
        }
        if (novaStatusPort < 1 || novaStatusPort > 65535) {
            return buildResponse(-1203, "Porta de status informada é inválida", null);
        }
        if (novaTransactionPort == novaStatusPort) {
            return buildResponse(-1204, "Portas de transação e de status não são distintas", null);
        }

        this.terminalIp = terminalIp;
        this.transactionPort = novaTransactionPort;
        this.statusPort = novaStatusPort;
        if (persistirArquivo) {
            this.config.setIpTerminal(this.terminalIp);
            this.config.setTransactionPort(this.transactionPort);
            this.config.setStatusPort(this.statusPort);
            this.config.saveConfig();
            Log.d(TAG, "Arquivo de configuracao atualizado com sucesso");
        }
        return buildResponse(0, "Sucesso", null);
    }

    public String setTimeout(int responseTimeout, boolean salvarNoArquivo) {
        BridgeLogger.logParams(TAG, String.valueOf(responseTimeout));

        // Input is in seconds, and 0 selects 180 s. The allowed range is 60 to 600 s, so 30 gives
        // 30000 ms and -1205.
        int timeoutMilliseconds = responseTimeout * 1000;
        if (timeoutMilliseconds == 0) {
            timeoutMilliseconds = 180000;
        }
        if (timeoutMilliseconds < 60000 || timeoutMilliseconds > 600000) {
            return buildResponse(-1205, "Timeout informado não está entre 1 e 10 minutos", null);
        }

        this.timeoutMs = timeoutMilliseconds;
        if (salvarNoArquivo) {
            // Saved in seconds, the unit the constructor passes back into setTimeout.
            this.config.setResponseTimeout(this.timeoutMs / 1000);
            this.config.saveConfig();
            Log.d(TAG, "Arquivo de configuracao atualizado com sucesso");
        }
        return buildResponse(0, "Sucesso", null);
    }

    /**
     * Only length is checked: exactly 344 characters, else -1252, and null gives -1251. Both
     * failures return the placeholder.
     */
    String validateAssQRCode(String assQRCode, Quantity quantity) {
        if (assQRCode == null) {
            quantity.setAmount(-1251);
            return ASS_QRCODE_PLACEHOLDER;
        } else if (assQRCode.length() != 344) {
            quantity.setAmount(-1252);
            return ASS_QRCODE_PLACEHOLDER;
        } else {
            quantity.setAmount(0);
            return assQRCode;
        }
    }

    /**
     * Null gives -1253 and empty gives -1254, both returning ".".
     */
    String validateCsc(String csc, Quantity quantity) {
        if (csc == null) {
            quantity.setAmount(-1253);
            return ".";
        } else if (csc.isEmpty()) {
            quantity.setAmount(-1254);
            return ".";
        } else {
            quantity.setAmount(0);
            return csc;
        }
    }

    /**
     * Any index is accepted, negatives included; quantity is cleared so the check chain in
     * buildRequestJson goes on.
     */
    int validateIndexCsc(int indexCsc, Quantity quantity) {
        quantity.setAmount(0);
        return indexCsc;
    }
}
