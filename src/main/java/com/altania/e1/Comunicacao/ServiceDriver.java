/*
 * Runs a TCP client connection as external connection type 10. open connects with a 3000 ms read
 * timeout and read writes the whole request in one call. send collects the reply over one or more
 * reads until the stream reports nothing more available, then stores it with setReadBuffer. Each
 * step runs in a worker thread while the caller waits, and failures come back as negative codes.
 * send replaces the read timeout with AuthorizationChecker.getTimeout() before reading, so that
 * value stays in effect for later sends.
 */
package com.altania.e1.Comunicacao;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import app.commands.AuthorizationChecker;
import printer.PrintUtils;

/**
 * TCP transport with a 1000-slot socket table indexed by getServiceSlot(). Disconnect advances the
 * index, and once it reaches 1000 connect returns -171.
 */
final class ServiceDriver extends ConnectionManager {

    private static Socket[] sockets = new Socket[1000];

    /**
     * The checks run in order: -171 when the index is exhausted, -6 when the slot is occupied,
     * -172 when another external connection is set. A failed connect gives -173, the worker wait
     * can give -178 or -179, and success gives 0.
     */
    static int open(final String address, final int port) {

        // LIMITE ATINGIDO
        if (getServiceSlot() >= 1000)
            return -171;

        if (getSocket(getServiceSlot()) != null)
            return -6;

        // Outro tipo de conexao aberta
        if (getExternalConnectionType() != 0)
            return -172;

        class TcpConnectTask implements Runnable {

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
                    // This 3000 ms applies only until the first send overrides it.
                    socket.setSoTimeout(3000);
                } catch (IOException ie) {
                    ie.printStackTrace();
                    status = 1;
                }
            }
        }

        TcpConnectTask tcpConnect = new TcpConnectTask();

        try {
            ExecutorService executor = Executors.newSingleThreadExecutor();
            Future<?> future = executor.submit(tcpConnect);
            executor.shutdown();
            future.get();
        } catch (ExecutionException ee) {
            ee.printStackTrace();
            return -178;
        } catch (InterruptedException ie) {
            ie.printStackTrace();
            return -179;
        }

        if (tcpConnect.getSocket() == null || (tcpConnect.getStatus() == 1))
            return -173;

        // Conectou normalmente
        setSocket(getServiceSlot(), tcpConnect.getSocket());
        setExternalConnectionType(10);
        setConnectionType(getExternalConnectionType());
        setConnectionAddress(address);
        setConnectionPort(port);

        return 0;
    }

    static int read(final byte[] data) {

        if (getSocket(getServiceSlot()) == null)
            return -4;

        class TcpSendTask implements Runnable {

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
                    writer = new DataOutputStream(getSocket(getServiceSlot()).getOutputStream());
                    writer.write(data, 0, data.length);
                    writer.flush();
                    // size() counts only this call's bytes. A 300-byte request returns 300; an
                    // empty one returns 0, which read reports as -176.
                    bytesWritten = writer.size();
                } catch (IOException | NullPointerException ie) {
                    ie.printStackTrace();
                    status = 1;
                }
            }
        }

        TcpSendTask tcpSend = new TcpSendTask();

        // join(0) blocks the caller until the write thread ends.
        Thread t = new Thread(tcpSend);
        t.start();

        try {
            t.join(0);
        } catch (InterruptedException ie) {
            ie.printStackTrace();
            return -179;
        }

        if (tcpSend.getStatus() == 1)
            return -175;

        return (tcpSend.getBytesWritten() > 0) ? tcpSend.getBytesWritten() : -176;
    }

    /**
     * Closes the socket and advances the index even when close throws; the entry is cleared only
     * on that failure.
     */
    static int close() {

        if (getSocket(getServiceSlot()) == null)
            return -4;

        try {
            getSocket(getServiceSlot()).close();
        } catch (IOException ie) {
            ie.printStackTrace();
            setSocket(getServiceSlot(), null);
        }

        setServiceSlot(getServiceSlot() + 1);
        return 0;
    }

    private static Socket getSocket(int index) {
        return sockets[index];
    }

    static int send() {

        if (getSocket(getServiceSlot()) == null)
            return -4;

        class TcpReceiveTask implements Runnable {

            private int status = 0;
            private int bytesRead = 0;
            private byte[] data;

            public int getStatus() {
                return status;
            }

            public int getBytesRead() {
                return bytesRead;
            }

            public byte[] getData() {
                return data;
            }

            @Override
            public void run() {

                try {
                    // If setting the timeout fails, status becomes 1 but reading still goes ahead,
                    // and send then reports -177 whatever was read.
                    getSocket(getServiceSlot()).setSoTimeout(AuthorizationChecker.getTimeout());
                } catch (SocketException se) {
                    se.printStackTrace();
                    status = 1;
                }

                try {

                    DataInputStream stream = new DataInputStream(getSocket(getServiceSlot()).getInputStream());
                    ArrayList<Byte> list = new ArrayList<>();
                    // Each pass reads up to 1048576 bytes into this buffer.
                    byte[] buffer = new byte[1048576];

                    do {

                        Arrays.fill(buffer, (byte) 0);
                        // -1 at the end of the stream (the peer closed) counts as no data
                        int bytesAvailable = Math.max(stream.read(buffer), 0);
                        bytesRead += bytesAvailable;
                        byte[] bytes = Arrays.copyOf(buffer, bytesAvailable);
                        // The bytes read in each pass are converted with PrintUtils.toByteList and
                        // appended, so the list grows across passes. After the loop,
                        // PrintUtils.toByteArray joins them into one array.
                        list.addAll(PrintUtils.toByteList(false, bytes));

                        try {
                            // The 100 ms pause comes before available() is checked. If 300 bytes
                            // arrive first and 200 more arrive during the pause, a second pass
                            // reads them and bytesRead ends at 500.
                            Thread.sleep(100L);
                        } catch (InterruptedException ie) {
                            ie.printStackTrace();
                            status = 1;
                        }

                    } while (stream.available() > 0);

                    data = PrintUtils.toByteArray(false, list);
                } catch (SocketTimeoutException se) {
                    se.printStackTrace();
                    status = 2;
                } catch (Exception e) {
                    e.printStackTrace();
                    status = 1;
                }

            }
        }

        TcpReceiveTask tcpReceive = new TcpReceiveTask();

        try {
            ExecutorService executor = Executors.newSingleThreadExecutor();
            Future<?> future = executor.submit(tcpReceive);
            executor.shutdown();
            future.get();
        } catch (ExecutionException ee) {
            ee.printStackTrace();
            return -178;
        } catch (InterruptedException ie) {
            ie.printStackTrace();
            return -179;
        }

        // Status 1 is checked first, so a failed timeout setting takes precedence over a timeout.
        if (tcpReceive.getStatus() == 1)
            return -177;

        // -81 covers both a timeout and a peer that closed without sending. In the second case
        // read returned -1, which was counted as 0.
        if ((tcpReceive.getStatus() == 2) || (tcpReceive.getBytesRead() == 0))
            return -81;

        setReadBuffer(tcpReceive.getData());
        return 0;
    }

    private static void setSocket(int index, Socket s) {
        sockets[index] = s;
    }
}
