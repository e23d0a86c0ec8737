/*
 * Wraps one TCP socket for request and reply exchanges. connect, readResponse and writeRequest
 * each run the socket work on a fresh thread and join it, so every call still blocks its caller
 * until done. The socket field is shared with those threads: connect sets it, and disconnect or a
 * failed connect set it back to null. Failures are logged and turned into false, null or -1 rather
 * than thrown. This includes calls made before connect, whose null socket makes the task fail.
 */
package com.altania.e1.Pagamento.Brigde;

import android.util.Log;

import printer.PrintUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;

final class TcpSocketClient {
    private Socket socket;

    /**
     * A close error is only logged; the field is nulled either way, so isConnected reports false
     * afterwards.
     */
    void disconnect() {
        try {
            Log.d("TcpSocket", "Encerrando conexão...");

            this.socket.close();

            Log.d("TcpSocket", "Conexão encerrada com sucesso");
        } catch (Exception e) {
            e.printStackTrace();

            Log.e("TcpSocket", "Error: " + e.getMessage());
        }

        this.socket = null;
    }

    /**
     * The attempt waits at most 4000 ms; any failure leaves socket null and failed set.
     */
    boolean connect(String ip, int port) {
        class ConnectTask implements Runnable {
            private boolean failed;

            public boolean isFailed() {
                return this.failed;
            }

            @Override
            public void run() {
                try {
                    socket = new Socket();

                    socket.connect(new InetSocketAddress(ip, port), 4000);
                } catch (Exception e) {
                    e.printStackTrace();

                    Log.e("TcpSocket", "Error: " + e.getMessage());

                    socket = null;
                    failed = true;
                }
            }
        }

        ConnectTask connectTask = new ConnectTask();
        Thread thread = new Thread(connectTask);

        thread.start();

        try {
            //debug ip e porta
            Log.d("TcpSocket", String.format("Conectando-se com %s:%d", ip, port));

            // Once join returns, the task's writes to socket and failed are visible here.
            thread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();

            Log.e("TcpSocket", "Error: " + e.getMessage());

            // An interrupt while waiting returns false, although the task may still finish later
            // and set socket.
            return false;
        }

        if (this.socket == null ||
                connectTask.isFailed()) {
            Log.e("TcpSocket", "Erro ao se conectar");

            return false;
        }

        Log.d("TcpSocket", "Conexão bem-sucedida");

        return true;
    }

    /**
     * Reflects only local state, so a socket closed by the peer still counts as connected until
     * disconnect is called.
     */
    boolean isConnected() {
        return socket != null &&
                !socket.isClosed();
    }

    /**
     * With readUntilEnd true it reads in 8192-byte chunks under the given timeout, stopping when
     * no bytes are buffered after a 100 ms pause; a 10000-byte reply can arrive as 8192 and then
     * 1808 bytes. With false it does one read of at most 8192 bytes under a 4000 ms timeout.
     * Returns null on timeout, error, interrupt, or when nothing was read.
     */
    byte[] readResponse(boolean readUntilEnd, int timeout) {
        class ReadTask implements Runnable {
            private byte[] responseData;
            private int bytesRead;
            private boolean failed;

            public int getBytesRead() {
                return bytesRead;
            }

            public byte[] getResponseData() {
                return responseData;
            }

            public boolean hasFailed() {
                return failed;
            }

            // input stream read will block until we read something or a timeout error occurs
            @Override
            public void run() {
                try {
                    DataInputStream in = new DataInputStream(socket.getInputStream());
                    ArrayList<Byte> totalData;
                    byte[] auxiliaryData;
                    int bytesReadIteration;

                    socket.setSoTimeout(4000);
                    totalData = new ArrayList<>();
                    auxiliaryData = new byte[8192];

                    // The timeout argument replaces the 4000 ms set above, and only in this
                    // branch.
                    if (readUntilEnd) {
                        socket.setSoTimeout(timeout);
                        do {
                            bytesReadIteration = in.read(auxiliaryData);

                            if (bytesReadIteration != -1) {
                                bytesRead += bytesReadIteration;

                                totalData.addAll(PrintUtils.toByteList(false, Arrays.copyOf(auxiliaryData, bytesReadIteration)));
                            }

                            // An interrupted pause marks the read failed, but the loop still
                            // finishes and the caller then returns null.
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();

                                Log.e("TcpSocket", "Error: " + e.getMessage());

                                failed = true;
                            }

                            Arrays.fill(auxiliaryData, (byte) 0);
                        } while (in.available() > 0);

                        responseData = PrintUtils.toByteArray(false, totalData);
                    } else {
                        bytesReadIteration = in.read(auxiliaryData);

                        if (bytesReadIteration != -1) {
                            bytesRead = bytesReadIteration;
                            responseData = Arrays.copyOf(auxiliaryData, bytesRead);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    Log.e("TcpSocket", "Error: " + e.getMessage());

                    failed = true;
                }
            }
        }

        ReadTask dataReading = new ReadTask();
        Thread thread = new Thread(dataReading);


        thread.start();

        try {
            Log.d("TcpSocket", "Lendo dados...");

            thread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();

            Log.e("TcpSocket", "Error: " + e.getMessage());

            return null;
        }

        // A reply of zero bytes, or an immediate end of stream, is reported as null just like an
        // error.
        if (dataReading.hasFailed() ||
                dataReading.getBytesRead() == 0) {
            Log.e("TcpSocket", "Erro ao ler dados");

            return null;
        }

        Log.d("TcpSocket", "Dados lidos com sucesso");

        return dataReading.getResponseData();
    }

    /**
     * Writes the whole array and flushes it. Returns the stream's size(), which equals data.length
     * on success, or -1 on any error, including null data or a missing socket.
     */
    int writeRequest(byte[] data) {
        class WriteTask implements Runnable {
            private int bytesWritten;
            private boolean failed;

            public int getBytesWritten() {
                return bytesWritten;
            }

            public boolean hasFailed() {
                return failed;
            }

            @Override
            public void run() {
                int length; // amount of bytes to write

                try {
                    DataOutputStream out = new DataOutputStream(socket.getOutputStream());

                    length = data.length;

                    out.write(data, 0, length);
                    out.flush();

                    // size() counts only bytes written through this new stream, so it starts from
                    // 0 on each call.
                    bytesWritten = out.size();
                } catch (Exception e) {
                    e.printStackTrace();

                    Log.e("TcpSocket", "Error: " + e.getMessage());

                    failed = true;
                }
            }
        }

        WriteTask dataWriting = new WriteTask();
        Thread thread = new Thread(dataWriting);

        thread.start();

        try {
            Log.d("TcpSocket", "Escrevendo dados...");

            thread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();

            Log.e("TcpSocket", "Error: " + e.getMessage());

            return -1;
        }

        if (dataWriting.hasFailed()) {
            Log.e("TcpSocket", "Erro ao escrever dados");

            return -1;
        }

        Log.d("TcpSocket", "Dados escritos com sucesso");

        return dataWriting.getBytesWritten();
    }
}
