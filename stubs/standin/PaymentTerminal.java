/*
 * Stand-in for the payment terminal that the E1 bridge (com.altania.e1.Pagamento.Brigde) reaches over
 * TCP. It listens on 127.0.0.1 only, on a status port and a transaction port.
 * Status port: on each connection it writes {"code": bits, "content": text} and closes; bit 0 is
 * busy (from a request's first byte until its final reply), bit 1 is the screen lock set by
 * setLocked.
 * Transaction port: it reads STX, the JSON request and ETX, appends the request as one line to
 * terminal-requests.jsonl under System.getProperty("standin.dir", "target/standin"), answers an
 * acknowledgement, waits, then writes the final reply computed from the request. Codes and fields
 * of the replies are this stand-in's own.
 */
package standin;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class PaymentTerminal {
    private final int statusPort;
    private final int transactionPort;
    private ServerSocket statusServer;
    private ServerSocket transactionServer;
    private volatile boolean busy;
    private volatile boolean locked;
    private String password = "";
    private boolean passwordEnabled;
    private JSONObject lastTransaction;
    private int nsu;

    public PaymentTerminal(int statusPort, int transactionPort) {
        this.statusPort = statusPort;
        this.transactionPort = transactionPort;
    }

    public void start() throws IOException {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        statusServer = new ServerSocket(statusPort, 50, loopback);
        transactionServer = new ServerSocket(transactionPort, 50, loopback);
        serve(statusServer, true);
        serve(transactionServer, false);
    }

    public void close() {
        try {
            statusServer.close();
            transactionServer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    private void serve(ServerSocket server, boolean status) {
        Thread thread = new Thread(() -> {
            while (!server.isClosed()) {
                try (Socket socket = server.accept()) {
                    socket.setSoTimeout(10000);
                    if (status) {
                        answerStatus(socket.getOutputStream());
                    } else {
                        answerTransaction(socket.getInputStream(), socket.getOutputStream());
                    }
                } catch (Exception e) {
                    if (!server.isClosed()) {
                        e.printStackTrace();
                    }
                }
                if (!status) {
                    busy = false;
                }
            }
        }, status ? "terminal-status" : "terminal-transaction");
        thread.setDaemon(true);
        thread.start();
    }

    private void answerStatus(OutputStream out) throws Exception {
        int code = (busy ? 1 : 0) | (locked ? 2 : 0);
        write(out, reply(code, code == 0 ? "Terminal pronto" : "Terminal indisponivel"));
    }

    private void answerTransaction(InputStream in, OutputStream out) throws Exception {
        ByteArrayOutputStream received = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1 && b != 3) {
            busy = true;
            if (b != 2) {
                received.write(b);
            }
        }
        if (b == -1) {
            return;
        }
        String text = received.toString("UTF-8");
        keep(text);

        JSONObject request;
        try {
            request = new JSONObject(text);
        } catch (JSONException e) {
            finish(out, reply(-20, "Requisicao invalida"));
            return;
        }
        if (passwordEnabled && !password.equals(request.optString("password"))) {
            finish(out, reply(-21, "Senha do terminal incorreta"));
            return;
        }
        write(out, reply(0, "Transacao recebida"));
        // The acknowledgement must arrive alone: the bridge reads it with a single read.
        Thread.sleep(1000);
        finish(out, finalReply(request.getInt("operation"), request.getJSONObject("params")));
    }

    private JSONObject finalReply(int operation, JSONObject params) throws JSONException {
        JSONObject record = new JSONObject();
        record.put("operation", operation);
        for (String key : new String[]{"idTransacao", "pdv", "valorTotal", "tipoCartao", "tipoFinanciamento", "numParcelas", "nsu", "dataHora"}) {
            if (params.has(key)) {
                record.put(key, params.get(key));
            }
        }
        switch (operation) {
            case 1:
                nsu++;
                record.put("nsu", String.format("%06d", nsu));
                record.put("codigoAutorizacao", String.format("%06d", (nsu * 7919L + params.optLong("valorTotal")) % 1000000));
                lastTransaction = record;
                return reply(0, record.toString());
            case 2:
            case 4:
            case 15:
            case 16:
            case 19:
            case 23:
            case 24:
                return reply(0, record.toString());
            case 100:
                if (lastTransaction == null) {
                    return reply(-22, "Nenhuma transacao encontrada");
                }
                return reply(0, lastTransaction.toString());
            case 101:
            case 102:
            case 103:
                return special("Documento impresso (" + params.getString("xml").length() + " caracteres)");
            case 104:
                password = params.getString("novaSenha");
                passwordEnabled = params.getBoolean("novaSenhaHabilitada");
                return special(passwordEnabled ? "Senha habilitada" : "Senha desabilitada");
            default:
                return reply(-23, "Operacao nao suportada");
        }
    }

    private static JSONObject reply(int code, String content) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("code", code);
        json.put("content", content);
        return json;
    }

    private static JSONObject special(String content) throws JSONException {
        JSONObject json = reply(0, content);
        json.put("is_special_operation", true);
        return json;
    }

    // The terminal is free again once its last reply to a request is on its way.
    private void finish(OutputStream out, JSONObject json) throws IOException {
        busy = false;
        write(out, json);
    }

    private static void write(OutputStream out, JSONObject json) throws IOException {
        out.write(json.toString().getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    private static synchronized void keep(String request) throws IOException {
        File dir = new File(System.getProperty("standin.dir", "target/standin"));
        dir.mkdirs();
        try (FileOutputStream file = new FileOutputStream(new File(dir, "terminal-requests.jsonl"), true)) {
            file.write((request + "\n").getBytes(StandardCharsets.UTF_8));
        }
    }
}
