/*
 * Keeps one socket connection per slot of the shared table and drives it through open, read (which
 * writes the given bytes), send (which reads one reply into setReadBuffer) and close. open must
 * come first, because read, send and close return -4 until it has filled the current slot.
 * Connecting, writing and reading each run in a worker thread while the caller blocks until that
 * thread ends. Every outcome comes back as an int: 0 or a byte count on success, a negative code
 * on failure. open also records external connection type 3, and the other external drivers refuse
 * to open while that type is set.
 */
package com.altania.e1.Comunicacao;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Connects over a plain java.net.Socket to address and port. Connections live in a 1000-slot table
 * indexed by getBluetoothSlot(), which each disconnect advances.
 */
final class BluetoothDriver extends ConnectionManager {

    /**
     * Static, so every caller shares one table. close clears an entry only when closing throws;
     * after a normal close the closed socket stays behind the advanced index.
     */
    private static Socket[] sockets = new Socket[1000];

    /**
     * The checks run in this order: index exhausted -171, slot occupied -6, another external
     * connection open -172. A full table therefore reports -171 even while a connection is open.
     */
    static int open(final String address, final int port) {

        // LIMITE ATINGIDO
        if (getBluetoothSlot() >= 1000)
            return -171;

        if (getSocket(getBluetoothSlot()) != null)
            return -6;

        // Outro tipo de conexao aberta
        if (getExternalConnectionType() != 0)
            return -172;

        // A local task class, so the blocking connect runs off the calling thread. The caller
        // reads socket and status only after future.get() returns, and that call makes the task's
        // writes visible to it.
        class SocketConnectTask implements Runnable {

            private Socket socket;
            private int status = 0;

            public int getStatus() {
                return status;
            }

            public Socket getSocket() {
                return socket;
            }

            @Override
            public void run() {
                try {
                    socket = new Socket(address, port);
                    // Every later read on this socket, including the one in send, gives up after
                    // 2000 ms with a SocketTimeoutException, and send turns that into -177.
                    socket.setSoTimeout(2000);
                } catch (IOException ie) {
                    ie.printStackTrace();
                    // Status 1 covers both a failed connect, which leaves socket null, and a
                    // failed setSoTimeout, which leaves it set. This is why open checks both the
                    // socket and the status before it returns -173.
                    status = 1;
                }
            }
        }

        SocketConnectTask socketConnect = new SocketConnectTask();

        try {
            // Each call makes a fresh single-thread executor. Shutting it down right after submit
            // lets its thread end once the task finishes, and future.get() blocks with no time
            // limit. An unchecked exception thrown inside run gives -178, and an interrupt of the
            // waiting caller gives -179.
            ExecutorService executor = Executors.newSingleThreadExecutor();
            Future<?> future = executor.submit(socketConnect);
            executor.shutdown();
            future.get();
        } catch (ExecutionException ee) {
            ee.printStackTrace();
            return -178;
        } catch (InterruptedException ie) {
            ie.printStackTrace();
            return -179;
        }

        if (socketConnect.getSocket() == null || (socketConnect.getStatus() == 1))
            return -173;

        // Conectou normalmente
        setSocket(getBluetoothSlot(), socketConnect.getSocket());
        // Type 3 is what the other external drivers see as nonzero, so they return -172 while this
        // connection is recorded.
        setExternalConnectionType(3);
        setConnectionType(getExternalConnectionType());
        setConnectionAddress(address);
        setConnectionPort(port);

        return 0;
    }

    /**
     * Writes data to the current slot's socket. It returns the number of bytes sent, -175 on a
     * write error or null data, and -176 when nothing was written.
     */
    static int read(final byte[] data) {

        if (getSocket(getBluetoothSlot()) == null)
            return -4;

        class SocketSendTask implements Runnable {

            private int status = 0;
            private int bytesWritten;
            private DataOutputStream writer;

            public int getStatus() {
                return status;
            }

            public int getBytesWritten() {
                return bytesWritten;
            }

            @Override
            public void run() {
                try {
                    writer = new DataOutputStream(getSocket(getBluetoothSlot()).getOutputStream());
                    writer.write(data, 0, data.length);
                    writer.flush();
                    // size() counts only the bytes written through this new stream. A 300-byte
                    // array returns 300; an empty array returns 0, which read reports as -176.
                    bytesWritten = writer.size();
                } catch (IOException | NullPointerException ie) {
                    ie.printStackTrace();
                    status = 1;
                }
            }
        }

        SocketSendTask socketSend = new SocketSendTask();

        // This uses a plain thread rather than an executor. join(0) waits with no time limit, so
        // the caller blocks until the write finishes or fails.
        Thread t = new Thread(socketSend);
        t.start();

        try {
            t.join(0);
        } catch (InterruptedException ie) {
            ie.printStackTrace();
            return -179;
        }

        if (socketSend.getStatus() == 1)
            return -175;

        return (socketSend.getBytesWritten() > 0) ? socketSend.getBytesWritten() : -176;
    }

    /**
     * Returns -4 when no socket is open. Otherwise it closes the socket and advances the index
     * whether or not close threw, so the next open starts on the following slot.
     */
    static int close() {

        if (getSocket(getBluetoothSlot()) == null)
            return -4;

        try {
            getSocket(getBluetoothSlot()).close();
        } catch (IOException ie) {
            ie.printStackTrace();
            setSocket(getBluetoothSlot(), null);
        }

        setBluetoothSlot(getBluetoothSlot() + 1);
        return 0;
    }

    /**
     * index must be below 1000, or the array access throws.
     */
    private static Socket getSocket(int index) {
        return sockets[index];
    }

    /**
     * Reads one reply into setReadBuffer. It returns 0 on success, -177 when the read fails or
     * times out after 2000 ms, and -81 when nothing arrived.
     */
    static int send() {

        if (getSocket(getBluetoothSlot()) == null)
            return -4;

        class SocketReceiveTask implements Runnable {

            private int status = 0;
            private byte[] buffer;
            private byte[] data;
            private DataInputStream stream;

            public byte[] getData() {
                return data;
            }

            public int getStatus() {
                return status;
            }

            @Override
            public void run() {
                try {
                    stream = new DataInputStream(getSocket(getBluetoothSlot()).getInputStream());
                    // This is a single read of at most 1024 bytes. If 1500 bytes are waiting, at
                    // most 1024 arrive now and the rest stays in the stream for the next call.
                    buffer = new byte[1024];
                    // -1 at the end of the stream (the peer closed) counts as no data
                    int length = Math.max(stream.read(buffer), 0);
                    data = new byte[length];
                    System.arraycopy(buffer, 0, data, 0, length);
                } catch (IOException ie) {
                    ie.printStackTrace();
                    status = 1;
                }
            }
        }

        SocketReceiveTask socketReceive = new SocketReceiveTask();

        try {
            ExecutorService executor = Executors.newSingleThreadExecutor();
            Future<?> future = executor.submit(socketReceive);
            executor.shutdown();
            future.get();
        } catch (ExecutionException ee) {
            ee.printStackTrace();
            return -178;
        } catch (InterruptedException ie) {
            ie.printStackTrace();
            return -179;
        }

        if (socketReceive.getStatus() == 1)
            return -177;

        if ((socketReceive.getData() == null) || (socketReceive.getData().length == 0))
            return -81;

        setReadBuffer(socketReceive.getData());

        return 0;
    }

    private static void setSocket(int index, Socket s) {
        sockets[index] = s;
    }
}
