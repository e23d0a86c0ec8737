/*
 * Starts MainActivity under Robolectric, captures every event sent toward JavaScript, and calls
 * the native Modules.runBridge with maps shaped like the app's calls. A local payment terminal
 * listens on two free ports, one for status and one for transactions, and setServer points the
 * bridge at them before any job. Results come from the last event, whose payload holds JSON under
 * a per-job key. Requests come from the last line of terminal-requests.jsonl, which the terminal
 * appends to. Printing jobs read their XML from external storage, and settings persist in the
 * bridge's shared preferences, which a new PaymentBridge reloads.
 */
package com.altania.e1.Pagamento.Brigde;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import br.com.zendenex.autoatendimento.MainActivity;
import br.com.zendenex.autoatendimento.reactnative.Modules;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReadableMap;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import standin.PaymentTerminal;

/**
 * Every typeBridge of Modules.runBridge as the app calls it, against the terminal stand-in, which
 * the app is pointed at with setServer as JavaScript does.
 */
@RunWith(RobolectricTestRunner.class)
public class BridgeJobsTest {
    // SHA-256 of "1234" and "5678"
    private static final String HASH_1234 = "03ac674216f3e15c761ee1a5e255f067953623c8b388b4459e13f978d7c846f4";
    /**
     * Expected stored and sent forms of the two passwords the tests set.
     */
    private static final String HASH_5678 = "f8638b979b2f4f793ddb6dbd197e0ee25a7a6ea32b0ae22f5e3c5d119d839e75";

    @Rule public TemporaryFolder standin = new TemporaryFolder();

    private MainActivity activity;
    private Modules modules;
    private PaymentTerminal terminal;
    /**
     * Both ports are chosen fresh for each test in startApp.
     */
    private int statusPort;
    private int transactionPort;
    /**
     * Parallel lists: the name and payload of every event the native side emitted, in order.
     */
    private final List<String> eventNames = new ArrayList<>();
    private final List<ReadableMap> eventData = new ArrayList<>();

    @Before
    public void startApp() throws Exception {
        System.setProperty("standin.dir", standin.getRoot().getPath());
        // Both sockets are open together so the ports differ, and both close before the terminal
        // binds them.
        try (ServerSocket a = new ServerSocket(0); ServerSocket b = new ServerSocket(0)) {
            statusPort = a.getLocalPort();
            transactionPort = b.getLocalPort();
        }
        terminal = new PaymentTerminal(statusPort, transactionPort);
        terminal.start();

        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ReactInstanceManager manager = ((ReactApplication) activity.getApplication()).getReactNativeHost().getReactInstanceManager();
        // Replaces delivery to JavaScript, so each emitted event is recorded instead.
        manager.setJavaScriptSide((name, data) -> {
            eventNames.add(name);
            eventData.add((ReadableMap) data);
        });
        // The module instance the React instance manager registered under Modules.
        modules = (Modules) manager.getNativeModule("Modules");
        // Ports are passed as strings, as JavaScript sends them; every later job contacts the
        // terminal at these ports.
        modules.runBridge(JavaOnlyMap.of("typeBridge", "setServer", "ipTerminal", "127.0.0.1",
                "portaTransacao", String.valueOf(transactionPort), "portaStatus", String.valueOf(statusPort)));
    }

    @After
    public void stopTerminal() {
        terminal.close();
    }

    @Test
    public void creditSaleWithFinancingAndInstallments() throws Exception {
        // All values arrive as strings; the request below shows them converted to numbers.
        modules.runBridge(JavaOnlyMap.of("typeBridge", "vendaCredito", "idTransacao", "12", "pdv", "PDV01",
                "valorTotal", "2500", "tipoFinanciamento", "2", "numParcelas", "3"));

        JSONObject result = result("eventVendaCredito", "resultVendaCredito");
        assertEquals(0, result.getInt("e1_bridge_code"));
        assertEquals("Sucesso", result.getString("e1_bridge_msg"));
        assertEquals("000001", result.getString("nsu"));
        assertEquals(2500, result.getInt("valorTotal"));
        // Credit uses operation 1 and adds tipoCartao 1, which the caller never passed; the
        // expected string also fixes the field order.
        JSONObject params = lastRequest().getJSONObject("params");
        assertEquals(1, lastRequest().getInt("operation"));
        assertEquals("{\"idTransacao\":12,\"pdv\":\"PDV01\",\"valorTotal\":2500,\"tipoCartao\":1,\"tipoFinanciamento\":2,\"numParcelas\":3}",
                params.toString());
    }

    @Test
    public void debitSale() throws Exception {
        modules.runBridge(JavaOnlyMap.of("typeBridge", "vendaDebito", "idTransacao", "13", "pdv", "PDV01", "valorTotal", "1000"));

        JSONObject result = result("eventVendaDebito", "resultVendaDebito");
        assertEquals(0, result.getInt("e1_bridge_code"));
        assertEquals(1000, result.getInt("valorTotal"));
        // Debit adds tipoCartao 2 and sends no financing fields.
        assertEquals("{\"idTransacao\":13,\"pdv\":\"PDV01\",\"valorTotal\":1000,\"tipoCartao\":2}",
                lastRequest().getJSONObject("params").toString());
    }

    @Test
    public void saleCancellationWithNsuAndDate() throws Exception {
        modules.runBridge(JavaOnlyMap.of("typeBridge", "cancelamentoVenda", "idTransacao", "14", "pdv", "PDV01",
                "valorTotal", "1000", "dataHora", "05/03/2024", "nsu", "000001"));

        JSONObject result = result("eventCancelamentoVenda", "resultCancelamentoVenda");
        assertEquals(0, result.getInt("e1_bridge_code"));
        // Cancellation uses operation 4 and carries the original sale's NSU and value.
        assertEquals(4, lastRequest().getInt("operation"));
        JSONObject params = lastRequest().getJSONObject("params");
        // A date without a time is sent with 00:00:00 appended.
        assertEquals("05/03/2024 00:00:00", params.getString("dataHora"));
        assertEquals("000001", params.getString("nsu"));
        assertEquals(1000, params.getInt("valorTotal"));
    }

    @Test
    public void administrativeOperation() throws Exception {
        modules.runBridge(JavaOnlyMap.of("typeBridge", "operacaoAdministrativa", "idTransacao", "15", "pdv", "PDV01", "operacao", "4"));

        JSONObject result = result("eventOperacaoAdministrativa", "resultOperacaoAdministrativa");
        assertEquals(0, result.getInt("e1_bridge_code"));
        // The caller's operacao 4 comes back as operation 19 in the result and is not sent in
        // params.
        assertEquals(19, result.getInt("operation"));
        assertEquals("{\"idTransacao\":15,\"pdv\":\"PDV01\"}", lastRequest().getJSONObject("params").toString());
    }

    @Test
    public void nfcePrintSendsTheStoredDocument() throws Exception {
        // The storage permission the documents need was asked for when MainActivity started
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // This is the request MainActivity made while being set up.
        assertEquals(Modules.REQUEST_CODE_WRITE_EXTERNAL_STORAGE, request.requestCode);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);

        String xml = "<NFe><infNFeSupl><qrCode>https://nfce.example/qr?p=1</qrCode></infNFeSupl></NFe>";
        // Written under the fixed file name the job reads from external storage.
        store("nfce.xml", xml);
        modules.runBridge(JavaOnlyMap.of("typeBridge", "bridgeNFCe"));

        JSONObject result = result("eventBridgeNFCe", "resultBridgeNFCe");
        assertEquals(0, result.getInt("e1_bridge_code"));
        // The message reports the document's length in characters.
        assertEquals("Documento impresso (" + xml.length() + " caracteres)", result.getString("e1_bridge_msg"));
        assertEquals(103, lastRequest().getInt("operation"));
        // The JSON library escapes each slash as backslash-slash, so the expected string does the
        // same; indexcsc and csc are added by the bridge.
        assertEquals("{\"xml\":\"" + xml.replace("/", "\\/") + "\",\"indexcsc\":0,\"csc\":\".\"}",
                lastRequest().getJSONObject("params").toString());
    }

    @Test
    public void satPrintSendsTheStoredDocument() throws Exception {
        store("sat.xml", "<CFe><infCFe/></CFe>");
        modules.runBridge(JavaOnlyMap.of("typeBridge", "bridgeSAT"));

        assertEquals(0, result("eventBridgeSAT", "resultBridgeSAT").getInt("e1_bridge_code"));
        // SAT printing uses operation 101 and sends the stored XML unchanged.
        assertEquals(101, lastRequest().getInt("operation"));
        assertEquals("<CFe><infCFe/></CFe>", lastRequest().getJSONObject("params").getString("xml"));
    }

    @Test
    public void satCancellationPrintSendsTheStoredDocument() throws Exception {
        store("satCancelamento.xml", "<CFeCanc><infCFe/></CFeCanc>");
        modules.runBridge(JavaOnlyMap.of("typeBridge", "bridgeCancelation"));

        assertEquals(0, result("eventBridgeCancelation", "resultBridgeCancelation").getInt("e1_bridge_code"));
        JSONObject params = lastRequest().getJSONObject("params");
        assertEquals(102, lastRequest().getInt("operation"));
        assertEquals("<CFeCanc><infCFe/></CFeCanc>", params.getString("xml"));
        // Cancellation printing also sends an assQRCode field, checked only by its length.
        assertEquals(344, params.getString("assQRCode").length());
    }

    @Test
    public void terminalStatus() throws Exception {
        modules.runBridge(JavaOnlyMap.of("typeBridge", "consultarStatus"));

        JSONObject result = result("eventConsultarStatus", "resultConsultarStatus");
        assertEquals(0, result.getInt("e1_bridge_code"));
        // Both parts of the terminal's state are joined by a bar in one message.
        assertEquals("Terminal livre|Tela desbloqueada", result.getString("e1_bridge_msg"));
    }

    @Test
    public void lastTransactionIsTheLastSale() throws Exception {
        modules.runBridge(JavaOnlyMap.of("typeBridge", "vendaDebito", "idTransacao", "16", "pdv", "PDV02", "valorTotal", "700"));
        // The last transaction for PDV02 is the sale just made, so id 16 and value 700 come back.
        modules.runBridge(JavaOnlyMap.of("typeBridge", "consultarUltimaTransacao", "pdv", "PDV02"));

        JSONObject result = result("eventUltimaTransacao", "resultUltimaTransacao");
        assertEquals(0, result.getInt("e1_bridge_code"));
        assertEquals(16, result.getInt("idTransacao"));
        assertEquals(700, result.getInt("valorTotal"));
        assertEquals("{\"pdv\":\"PDV02\"}", lastRequest().getJSONObject("params").toString());
    }

    @Test
    public void passwordIsStoredHashedReloadedAndSent() throws Exception {
        modules.runBridge(JavaOnlyMap.of("typeBridge", "setSenha", "senha", "5678", "senhaHabilitada", true));

        // setSenha emits no event; its only visible effect is the stored hash.
        assertTrue(eventNames.isEmpty());
        assertEquals(HASH_5678, preferences().getString("senha", null));
        // A bridge built anew reloads the setting, so the same one is refused as already in use
        assertEquals(-1209, new JSONObject(new PaymentBridge().setPassword("5678", true, true)).getInt("e1_bridge_code"));
        modules.runBridge(JavaOnlyMap.of("typeBridge", "consultarUltimaTransacao", "pdv", "PDV01"));
        // Later requests carry the stored hash as password, not the plain text.
        assertEquals(HASH_5678, lastRequest().getString("password"));
    }

    @Test
    public void serverPasswordIsSentToTheTerminal() throws Exception {
        // The local password is set first; setSenhaServer then sends the hash as novaSenha with
        // operation 104.
        modules.runBridge(JavaOnlyMap.of("typeBridge", "setSenha", "senha", "1234", "senhaHabilitada", true));
        modules.runBridge(JavaOnlyMap.of("typeBridge", "setSenhaServer", "senha", "1234", "senhaHabilitada", true));

        JSONObject result = result("eventSetSenhaServer", "resultSetSenhaServer");
        assertEquals(0, result.getInt("e1_bridge_code"));
        assertEquals("Senha habilitada", result.getString("e1_bridge_msg"));
        assertEquals(104, lastRequest().getInt("operation"));
        assertEquals(HASH_1234, lastRequest().getJSONObject("params").getString("novaSenha"));
        assertTrue(lastRequest().getJSONObject("params").getBoolean("novaSenhaHabilitada"));
    }

    @Test
    public void timeoutIsSetStoredAndRead() throws Exception {
        // The timeout is given as a string and stored as an int under timeoutResposta.
        modules.runBridge(JavaOnlyMap.of("typeBridge", "setTimeOut", "timeout", "90"));
        assertEquals(0, result("eventSetTimeOut", "resultSetTimeOut").getInt("e1_bridge_code"));
        modules.runBridge(JavaOnlyMap.of("typeBridge", "getTimeOut"));

        assertEquals("90", result("eventGetTimeOut", "resultGetTimeOut").getString("e1_bridge_msg"));
        assertEquals(90, preferences().getInt("timeoutResposta", -1));
        // A new PaymentBridge reads the stored value back, so the setting outlives the bridge that
        // wrote it.
        assertEquals("90", new JSONObject(new PaymentBridge().getTimeoutSeconds()).getString("e1_bridge_msg"));
    }

    @Test
    public void serverIsSetStoredAndReloaded() throws Exception {
        modules.runBridge(JavaOnlyMap.of("typeBridge", "getServer"));

        // The getServer job emits no event, so its value is read from BridgeApi.getServer
        // directly.
        assertFalse(eventNames.contains("eventGetServer"));
        String server = "127.0.0.1|" + transactionPort + "|" + statusPort;
        assertEquals(server, new JSONObject(BridgeApi.getServer()).getString("e1_bridge_msg"));
        assertEquals("127.0.0.1", preferences().getString("ipTerminal", null));
        assertEquals(server, new JSONObject(new PaymentBridge().getConfig()).getString("e1_bridge_msg"));
    }

    private JSONObject result(String event, String key) throws Exception {
        // Fails unless the last event has the expected name, then parses the payload's value at
        // key as JSON.
        assertEquals(event, eventNames.get(eventNames.size() - 1));
        return new JSONObject(eventData.get(eventData.size() - 1).getString(key));
    }

    private JSONObject lastRequest() throws Exception {
        // One JSON request per line in arrival order, so the last line is the most recent request.
        List<String> lines = Files.readAllLines(new File(standin.getRoot(), "terminal-requests.jsonl").toPath());
        return new JSONObject(lines.get(lines.size() - 1));
    }

    private static void store(String name, String text) throws Exception {
        // Jobs read their documents from the external storage root, so files are written there by
        // name.
        Files.write(new File(Environment.getExternalStorageDirectory(), name).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static SharedPreferences preferences() {
        // The bridge's settings file in private mode, opened through the context BridgeConfig
        // keeps.
        return BridgeConfig.appContext.getSharedPreferences("com.altania.e1.Pagamento.Brigde.E1BridgeConfigs", Context.MODE_PRIVATE);
    }
}
