/*
 * Runs type 3 against a local TCP printer on a free port. Then it checks the codes for refused,
 * busy, empty, timed-out and peer-closed links, and for types that fail before connecting. Tests
 * run in name order because ConnectionManager's state is static and each test expects nothing open
 * at its start. assertWorkersEnded checks that the executor threads used for connect and receive
 * end with their work.
 */
package com.altania.e1.Comunicacao;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Context;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

import org.junit.FixMethodOrder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.NetworkPrinter;

/** Type 3 (TCP printer), the closed service type 10, and the codes shared by every type. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ConnectionManagerTcpTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Binding port 0 lets the system pick a free port, and the socket closes at once. Nothing
     * listens there until a server starts on it, so an unused port serves as a refused one.
     */
    private static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** The executors' worker threads (pool-N-thread-M) end once their connect or receive is done. */
    static void assertWorkersEnded() throws Exception {
        // Default executor threads are named pool-N-thread-M, so this prefix finds them.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("pool-")) {
                // Allows each worker up to 2 s to finish before it counts as leaked.
                thread.join(2000);
                assertFalse(thread.getName(), thread.isAlive());
            }
        }
    }

    @Test
    public void a_tcpPrinterOpenWriteReadClose() throws Exception {
        System.setProperty("standin.dir", folder.getRoot().getPath());
        int port = freePort();
        NetworkPrinter printer = new NetworkPrinter(port);
        printer.start();
        Context context = RuntimeEnvironment.getApplication();
        ConnectionManager connection = new ConnectionManager();

        assertEquals(0, connection.openConnection(context, 3, "", "127.0.0.1", port));
        assertEquals(3, ConnectionManager.getConnectionType());
        byte[] text = "Cupom\n".getBytes(StandardCharsets.US_ASCII);
        assertEquals(text.length, connection.readData(text));
        // The status request goes out as an ordinary write and counts 3 bytes.
        assertEquals(3, connection.readData(new byte[]{0x10, 0x04, 0x01}));
        // An empty buffer means only a read: the printer's one-byte answer then sits in the static
        // read buffer.
        assertEquals(0, connection.sendData(new byte[0]));
        assertArrayEquals(new byte[]{0x12}, ConnectionManager.getReadBuffer());
        // Checked before close, so workers must end once each operation is done, not only on
        // close.
        assertWorkersEnded();
        assertEquals(0, connection.closeConnection());
        assertEquals(0, ConnectionManager.getConnectionType());
        // The printer saw every write in order, the status request included.
        assertArrayEquals(new byte[]{'C', 'u', 'p', 'o', 'm', '\n', 0x10, 0x04, 0x01}, printer.received());
        printer.close();
    }

    @Test
    public void b_tcpErrorCodes() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ConnectionManager connection = new ConnectionManager();
        int closedPort = freePort();
        // No listener is on this port, so the connect is refused and the open returns -173.
        assertEquals(-173, connection.openConnection(context, 3, "", "127.0.0.1", closedPort));

        int port = freePort();
        NetworkPrinter printer = new NetworkPrinter(port);
        printer.start();
        assertEquals(0, connection.openConnection(context, 3, "", "127.0.0.1", port));
        // the family is busy, whatever the type or peer
        assertEquals(-6, connection.openConnection(context, 3, "", "127.0.0.1", port));
        // A type 4 open with a different peer is refused the same way while type 3 is open.
        assertEquals(-6, connection.openConnection(context, 4, "", "00:11:22:33:44:55", 0));
        assertEquals(-176, connection.readData(new byte[0]));
        assertEquals(-175, connection.readData(null));
        // nothing to read: the 2 s socket timeout
        assertEquals(-177, connection.sendData(null));
        assertEquals(0, connection.closeConnection());
        // each close retires its slot; the next open takes a fresh one
        assertEquals(0, connection.openConnection(context, 3, "", "127.0.0.1", port));
        assertEquals(0, connection.closeConnection());
        printer.close();

        // the peer closes the link: no data
        try (ServerSocket peer = new ServerSocket(0)) {
            // The open succeeds because the listening socket's backlog completes the connect
            // before accept is called.
            assertEquals(0, connection.openConnection(context, 3, "", "127.0.0.1", peer.getLocalPort()));
            // Accepting and closing at once ends the stream, so the read sees end of stream and
            // returns -81 instead of the timeout code.
            peer.accept().close();
            assertEquals(-81, connection.sendData(null));
            assertEquals(0, connection.closeConnection());
        }
    }

    @Test
    public void c_nothingOpenUnknownUnfinishedAndServiceTypes() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ConnectionManager connection = new ConnectionManager();
        // With nothing open, every operation answers -4, close included.
        assertEquals(-4, connection.readData(new byte[]{1}));
        assertEquals(-4, connection.sendData(null));
        assertEquals(-4, connection.closeConnection());
        // Type 8 is not a known type and gives -2; type 2 gives -9999.
        assertEquals(-2, connection.openConnection(context, 8, "", "", 0));
        assertEquals(-9999, connection.openConnection(context, 2, "", "127.0.0.1", 9100));

        // type 10 is refused before any connect: the peer sees nobody
        try (ServerSocket service = new ServerSocket(0)) {
            // The 300 ms accept timeout bounds the wait that proves no connection was made.
            service.setSoTimeout(300);
            assertEquals(-404, connection.openConnection(context, 10, "", "127.0.0.1", service.getLocalPort()));
            try {
                service.accept().close();
                // Reached only if accept returned, meaning type 10 did connect.
                throw new AssertionError("type 10 connected");
            } catch (java.net.SocketTimeoutException expected) {
            }
        }
        // -405 needs an open type-10 link, which the closed gate never allows
        assertEquals(-4, connection.closeConnection());
        // The refused type 10 open left the connection type at 0.
        assertEquals(0, ConnectionManager.getConnectionType());
    }
}
