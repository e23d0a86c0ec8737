/*
 * Stand-in for a network (TCP) receipt printer, the peer of connection type 3: a server on
 * 127.0.0.1 that keeps every byte it receives, in memory (received()) and appended to
 * network-printer.bin under the stand-in folder (system property standin.dir, default
 * target/standin). A status request DLE EOT n (10 04 n) is answered with 0x12 (normal).
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

public class NetworkPrinter {
    private final int port;
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private ServerSocket server;

    public NetworkPrinter(int port) {
        this.port = port;
    }

    public void start() throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket client = server.accept();
                    Thread reader = new Thread(() -> serve(client), "network-printer-client");
                    reader.setDaemon(true);
                    reader.start();
                } catch (IOException e) {
                    // closed
                }
            }
        }, "network-printer");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    private void serve(Socket client) {
        try (Socket socket = client; InputStream in = socket.getInputStream()) {
            byte[] buffer = new byte[4096];
            int length;
            while ((length = in.read(buffer)) > 0) {
                byte[] data = Arrays.copyOf(buffer, length);
                keep(data);
                if (length >= 3 && data[length - 3] == 0x10 && data[length - 2] == 0x04) {
                    socket.getOutputStream().write(0x12);
                    socket.getOutputStream().flush();
                }
            }
        } catch (IOException e) {
            // connection ended
        }
    }

    private synchronized void keep(byte[] data) throws IOException {
        received.write(data);
        File dir = new File(System.getProperty("standin.dir", "target/standin"));
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "network-printer.bin"), true)) {
            out.write(data);
        }
    }

    public synchronized byte[] received() {
        return received.toByteArray();
    }

    public void close() throws IOException {
        server.close();
    }
}
