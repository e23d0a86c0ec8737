package com.altania.e1.Pagamento.Brigde;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.PaymentTerminal;

/**
 * The bridge's own rules, each on a fresh PaymentBridge (the one BridgeApi delegates to) with empty
 * settings.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PaymentBridgeRulesTest {
    private PaymentBridge bridge;
    /**
     * Started only by the test that needs a live terminal and null otherwise, which is why
     * tearDown checks it.
     */
    private PaymentTerminal terminal;
    private Path standinDir;

    @Before
    public void setUp() throws Exception {
        // Runs before preferences(), which reads BridgeConfig.appContext.
        new ConfigFileInitializer().create(RuntimeEnvironment.getApplication());
        // commit writes synchronously, so the settings are empty before the bridge below is made.
        preferences().edit().clear().commit();
        standinDir = Files.createTempDirectory("standin");
        // Each test gets its own temporary directory through the standin.dir system property.
        System.setProperty("standin.dir", standinDir.toString());
        bridge = new PaymentBridge();
    }

    @After
    public void tearDown() {
        if (terminal != null) {
            terminal.close();
        }
    }

    @Test
    public void terminalSettingsAndTimeoutAreChecked() throws Exception {
        // Nothing has been set yet, so a query returns -1206.
        assertResult(-1206, bridge.queryLastTransaction("1"));
        // An octet above 255 and a host name both give -1201.
        assertResult(-1201, bridge.setTerminal("256.0.0.1", 0, 0, true));
        assertResult(-1201, bridge.setTerminal("localhost", 0, 0, true));
        // 65536 is one past the largest TCP port and gives -1202, while -1 as the status port
        // gives -1203.
        assertResult(-1202, bridge.setTerminal("127.0.0.1", 65536, 0, true));
        assertResult(-1203, bridge.setTerminal("127.0.0.1", 0, -1, true));
        // Equal transaction and status ports give -1204.
        assertResult(-1204, bridge.setTerminal("127.0.0.1", 5000, 5000, true));
        // 0 selects 3000 for the transaction port, so it meets a status port of 3000
        assertResult(-1204, bridge.setTerminal("127.0.0.1", 0, 3000, true));
        // Every call above was rejected, so the reported configuration still has no address and
        // keeps the default ports 3000 and 3001.
        assertEquals("|3000|3001", message(bridge.getConfig()));

        // 59 and 601 lie outside the accepted timeout range and give -1205, while 0 is accepted
        // and reads back as 180 seconds.
        assertResult(-1205, bridge.setTimeout(59, true));
        assertResult(-1205, bridge.setTimeout(601, true));
        assertResult(0, bridge.setTimeout(0, true));
        assertEquals("180", message(bridge.getTimeoutSeconds()));
    }

    @Test
    public void localPasswordIsChecked() throws Exception {
        // null gives -1207 and an empty password gives -1208; once 1234 is stored, setting the
        // same password again gives -1209.
        assertResult(-1207, bridge.setPassword(null, false, true));
        assertResult(-1208, bridge.setPassword("", true, true));
        assertResult(0, bridge.setPassword("1234", true, true));
        assertResult(-1209, bridge.setPassword("1234", true, true));
    }

    @Test
    public void requestFieldsAreCheckedBeforeConnecting() throws Exception {
        int closedPort;
        // Binding port 0 and then closing the socket yields a port with nothing listening. A
        // request that passes every field check therefore fails when the bridge connects. The
        // status port closedPort + 1 is not reserved, so the -1232 results below rely on nothing
        // listening there either.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        assertResult(0, bridge.setTerminal("127.0.0.1", closedPort, closedPort + 1, true));

        // Amounts of 1000000 and -1 give -1225. A null second argument gives -1226, and 1-2 or an
        // empty one gives -1227.
        assertResult(-1225, bridge.startDebitSale(1000000, "1", "100"));
        assertResult(-1225, bridge.startDebitSale(-1, "1", "100"));
        assertResult(-1226, bridge.startDebitSale(1, null, "100"));
        assertResult(-1227, bridge.startDebitSale(1, "1-2", "100"));
        assertResult(-1227, bridge.startDebitSale(1, "", "100"));
        // A null third argument gives -1211, 10,50 gives -1212 and 0 gives -1213.
        assertResult(-1211, bridge.startDebitSale(1, "1", null));
        assertResult(-1212, bridge.startDebitSale(1, "1", "10,50"));
        assertResult(-1213, bridge.startDebitSale(1, "1", "0"));
        // The last two credit arguments 4, 2 give -1215 and 2, 1 give -1216, while 1, 1 passes on
        // further down.
        assertResult(-1215, bridge.startCreditSale(1, "1", "100", 4, 2));
        assertResult(-1216, bridge.startCreditSale(1, "1", "100", 2, 1));
        // For a cancellation, a null or non-numeric last argument gives -1217 or -1218 and a null
        // fourth gives -1219. A date written 2024-02-01 gives -1220, whereas 01/02/2024 passes
        // below.
        assertResult(-1217, bridge.startSaleCancellation(1, "1", "", "", null));
        assertResult(-1218, bridge.startSaleCancellation(1, "1", "", "", "12a"));
        assertResult(-1219, bridge.startSaleCancellation(1, "1", "", null, ""));
        assertResult(-1220, bridge.startSaleCancellation(1, "1", "", "2024-02-01", ""));
        // Operation 6 gives -1221, and changePassword applies the same null and empty checks as
        // setPassword.
        assertResult(-1221, bridge.runOperation(1, "1", 6));
        assertResult(-1207, bridge.changePassword(null, false));
        assertResult(-1208, bridge.changePassword("", true));
        // A missing document reaches the check as null (its reader fails on it) or empty
        assertResult(-1229, bridge.printCoupon(null));
        assertResult(-1230, bridge.printCoupon(""));
        // A fiscal document with a null second argument gives -1251 and with . gives -1252; a
        // receipt with a null third argument gives -1253 and with an empty one -1254.
        assertResult(-1251, bridge.sendFiscalDocument("<CFeCanc/>", null));
        assertResult(-1252, bridge.sendFiscalDocument("<CFeCanc/>", "."));
        assertResult(-1253, bridge.printNfceReceipt("<NFe/>", 0, null));
        assertResult(-1254, bridge.printNfceReceipt("<NFe/>", 0, ""));

        // Valid requests, a single installment with financing 1 included, go on to the status port
        assertResult(-1232, bridge.startCreditSale(1, "1", "100", 1, 1));
        assertResult(-1232, bridge.startSaleCancellation(1, "1", "", "01/02/2024", "123"));
        // getStatus has no fields to check and fails the same way.
        assertResult(-1232, bridge.getStatus());
    }

    @Test
    public void terminalStateAndPasswordStopTransactions() throws Exception {
        int statusPort;
        int transactionPort;
        // Both sockets are open at the same time so that the two free ports differ; they are
        // closed again so that PaymentTerminal can bind them.
        try (ServerSocket a = new ServerSocket(0); ServerSocket b = new ServerSocket(0)) {
            statusPort = a.getLocalPort();
            transactionPort = b.getLocalPort();
        }
        terminal = new PaymentTerminal(statusPort, transactionPort);
        terminal.start();
        // The bridge takes the transaction port before the status port.
        assertResult(0, bridge.setTerminal("127.0.0.1", transactionPort, statusPort, false));

        JSONObject status = new JSONObject(bridge.getStatus());
        assertEquals(0, status.getInt("e1_bridge_code"));
        // A free, unlocked terminal gives code 0 and its two state texts joined by a bar.
        assertEquals("Terminal livre|Tela desbloqueada", status.getString("e1_bridge_msg"));
        // A final reply with a non-zero code is returned as the terminal sent it
        assertResult(-22, bridge.queryLastTransaction("1"));

        terminal.setLocked(true);
        assertEquals("Terminal livre|Tela bloqueada", message(bridge.getStatus()));
        assertResult(-1247, bridge.startDebitSale(1, "1", "100"));
        terminal.setLocked(false);

        // The terminal takes password 1234; a sale sent with another one is refused
        assertResult(0, bridge.setPassword("1234", true, true));
        bridge.changePassword("1234", true);
        assertResult(0, bridge.setPassword("4321", true, true));
        assertResult(-21, bridge.startDebitSale(1, "1", "100"));

        // Another client's transaction keeps the terminal busy from its first byte
        try (Socket other = new Socket("127.0.0.1", transactionPort)) {
            // A single byte, 2, on the transaction port is enough for the terminal to count as
            // busy. The terminal may notice it late, so the status is polled up to 50 times at 100
            // ms, five seconds at most.
            other.getOutputStream().write(2);
            String state = message(bridge.getStatus());
            for (int i = 0; i < 50 && state.startsWith("Terminal livre"); i++) {
                Thread.sleep(100);
                state = message(bridge.getStatus());
            }
            assertEquals("Terminal ocupado|Tela desbloqueada", state);
            // The socket stays open until the try block ends, so the terminal is still busy when
            // this sale gets -1241.
            assertResult(-1241, bridge.startDebitSale(1, "1", "100"));
        }
    }

    private static android.content.SharedPreferences preferences() {
        return BridgeConfig.appContext.getSharedPreferences("com.altania.e1.Pagamento.Brigde.E1BridgeConfigs", Context.MODE_PRIVATE);
    }

    /**
     * Throws if the result is not a JSON object with an e1_bridge_msg field.
     */
    private static String message(String result) throws Exception {
        return new JSONObject(result).getString("e1_bridge_msg");
    }

    private static void assertResult(int code, String result) throws Exception {
        // The whole JSON result is the failure message, so a wrong code also shows the bridge's
        // text.
        assertEquals(result, code, new JSONObject(result).getInt("e1_bridge_code"));
    }
}
