/*
 * Opens an RFCOMM link to an already paired device, then writes and reads through it with the same
 * return codes as the socket drivers. open checks the address, the adapter and the pairing on the
 * calling thread, then connects in a worker thread with two attempts: first a socket made from the
 * sppUuid service record, then one created by reflection on channel 1. read splits writes into
 * 200-byte chunks, and send makes one read of up to 1024 bytes into setReadBuffer. open records
 * external type 4, and the other external drivers refuse to open while it is set.
 */
package com.altania.e1.Comunicacao;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Build;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Bluetooth RFCOMM transport. Connections live in a 1000-slot table indexed by getNetworkSlot();
 * each disconnect advances that index, so every connection gets a fresh slot.
 */
final class NetworkDriver extends ConnectionManager {

    /**
     * Static and shared by all callers. close clears an entry only when closing throws.
     */
    private static BluetoothSocket[] sockets = new BluetoothSocket[1000];

    /**
     * The checks run in this order: index exhausted -171, slot occupied -6, external connection
     * open -172, bad address -391, no adapter -392, adapter off -393, device not paired -394. If
     * both connect attempts fail it returns -395; otherwise it returns 0.
     */
    static int open(String address) {

        if (getNetworkSlot() >= 1000)
            return -171;

        if (getSocket(getNetworkSlot()) != null)
            return -6;

        if (getExternalConnectionType() != 0)
            return -172;

        // Only the length and the presence of a colon are checked. Six two-digit pairs joined by
        // five colons make 12 + 5 = 17 characters. A null address throws here.
        if (!(address.contains(":")) || (address.length() != 17))
            return -391;

        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if (bluetoothAdapter == null)
            return -392;

        if (!(bluetoothAdapter.isEnabled()))
            return -393;

        Set<BluetoothDevice> set = bluetoothAdapter.getBondedDevices();
        BluetoothDevice btDevice = null;

        // The last paired device whose address matches wins. Only its presence matters, because
        // the task looks the device up again by address.
        for (BluetoothDevice device : set) {

            if (device.getAddress().equals(address))
                btDevice = device;
        }

        if (btDevice == null)
            return -394;

        class BluetoothConnectTask implements Runnable {

            private BluetoothDevice device;
            private BluetoothSocket socket;
            private int status = 0;
            /**
             * The first attempt asks the device for this service UUID. The reflective fallback
             * uses channel 1 and does not use it.
             */
            private final UUID sppUuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

            public BluetoothSocket getSocket() {
                return socket;
            }

            public int getStatus() {
                return status;
            }

            @Override
            public void run() {

                bluetoothAdapter.cancelDiscovery();

                try {
                    Thread.sleep(500L);
                } catch (InterruptedException interruptedException) {
                    interruptedException.printStackTrace();
                    status = 1;
                }

                int sdkVersion = Build.VERSION.SDK_INT;

                // Below API level ICE_CREAM_SANDWICH_MR1 the secure RFCOMM socket is used; from
                // that level on, the insecure variant is used.
                boolean useSecureRfcomm = (sdkVersion < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1);

                try {

                    device = bluetoothAdapter.getRemoteDevice(address);

                    if (useSecureRfcomm) {
                        socket = device.createRfcommSocketToServiceRecord(sppUuid);
                        System.out.println("Versao SDK < 15");
                    } else {
                        socket = device.createInsecureRfcommSocketToServiceRecord(sppUuid);
                        System.out.println("Versao SDK >=15 - InsecureRFComm");
                    }

                    Thread.sleep(500L);

                    // If discovery is still running, up to five tries 500 ms apart call
                    // cancelDiscovery, stopping at the first one that returns true. At most 2.5 s
                    // pass this way before connecting.
                    if (bluetoothAdapter.isDiscovering()) {

                        for (int iter = 0; iter < 5; iter++) {

                            Thread.sleep(500L);

                            if (bluetoothAdapter.cancelDiscovery())
                                break;
                        }
                    }

                    // connect blocks until the link is up or throws. Any exception from the
                    // lookup, the socket creation, the sleeps or connect falls through to the
                    // second attempt.
                    socket.connect();
                    System.out.println("Conexao OK - try 1");
                } catch (Exception re) {
                    try {
                        // The first socket is closed before the second attempt replaces it.
                        if (socket != null)
                            socket.close();

                        // Segunda tentativa: socket RFCOMM no canal 1 via reflexão
                        Method method = device.getClass().getMethod("createRfcommSocket", int.class);
                        // invoke returns a socket for channel 1. A failure here, a failing
                        // connect, or a null device all land in the inner catch, which sets status
                        // 2 and closes the socket.
                        socket = (BluetoothSocket) method.invoke(device, 1);

                        if (bluetoothAdapter.isDiscovering()) {

                            for (int iter = 0; iter < 5; iter++) {

                                Thread.sleep(500L);

                                if (bluetoothAdapter.cancelDiscovery())
                                    break;
                            }
                        }

                        socket.connect();
                        System.out.println("Conexao OK - try 2");
                    } catch (Exception re2) {
                        // Apart from a null socket, status 2 is the only result that open turns
                        // into -395.
                        status = 2;

                        try {
                            if (socket != null)
                                socket.close();
                        } catch (IOException ie) {
                            ie.printStackTrace();
                        }
                    }
                }
            }
        }

        BluetoothConnectTask btConnect = new BluetoothConnectTask();

        try {
            // The caller blocks in future.get() with no time limit. An interrupt of the waiting
            // caller gives -179.
            ExecutorService executor = Executors.newSingleThreadExecutor();
            Future<?> future = executor.submit(btConnect);
            executor.shutdown();
            future.get();
        } catch (ExecutionException ee) {
            ee.printStackTrace();
            return -178;
        } catch (InterruptedException ie) {
            ie.printStackTrace();
            return -179;
        }

        if (btConnect.getSocket() == null || (btConnect.getStatus() == 2))
            return -395;

        // Conectou normalmente
        setSocket(getNetworkSlot(), btConnect.getSocket());
        // Type 4 marks the external connection, and the port is stored as 0.
        setExternalConnectionType(4);
        setConnectionType(getExternalConnectionType());
        setConnectionAddress(address);
        setConnectionPort(0);

        return 0;
    }

    /**
     * Writes data to the current slot's socket. It returns the number of bytes sent, -175 on a
     * write error or null data, and -176 when nothing was written.
     */
    static int read(byte[] data) {

        if (getSocket(getNetworkSlot()) == null)
            return -4;

        class BluetoothSendTask implements Runnable {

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
                    writer = new DataOutputStream(getSocket(getNetworkSlot()).getOutputStream());
                    // Writes in chunks of at most 200 bytes, flushing after each one: 450 bytes go
                    // out as 200, 200 and 50. size() then returns the total, 450.
                    int i = 0, length = data.length;
                    while (i < length) {
                        int j = Math.min(length - i, 200);
                        writer.write(data, i, j);
                        writer.flush();
                        i += j;
                    }
                    bytesWritten = writer.size();
                } catch (IOException | NullPointerException ie) {
                    ie.printStackTrace();
                    status = 1;
                }
            }
        }

        BluetoothSendTask btSend = new BluetoothSendTask();

        // join(0) waits with no time limit for the write thread to end.
        Thread t = new Thread(btSend);
        t.start();

        try {
            t.join(0);
        } catch (InterruptedException ie) {
            ie.printStackTrace();
            return -179;
        }

        if (btSend.getStatus() == 1)
            return -175;

        return (btSend.getBytesWritten() > 0) ? btSend.getBytesWritten() : -176;

    }

    /**
     * Returns -4 when no socket is open. Otherwise it closes the socket and moves to the next slot
     * even when close throws, and it clears the entry only in that case.
     */
    static int close() {

        if (getSocket(getNetworkSlot()) == null)
            return -4;

        try {
            getSocket(getNetworkSlot()).close();
        } catch (IOException ie) {
            ie.printStackTrace();
            setSocket(getNetworkSlot(), null);
        }

        setNetworkSlot(getNetworkSlot() + 1);
        return 0;
    }

    private static BluetoothSocket getSocket(int index) {
        return sockets[index];
    }

    /**
     * Reads one reply into setReadBuffer. It returns 0 on success, -177 on a read error, and -81
     * when nothing arrived. A single read takes at most 1024 bytes, so a longer reply leaves the
     * rest for the next call. No read timeout is set on this socket, so the read waits until data
     * or an error arrives.
     */
    static int send() {

        if (getSocket(getNetworkSlot()) == null)
            return -4;

        class BluetoothReceiveTask implements Runnable {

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
                    stream = new DataInputStream(getSocket(getNetworkSlot()).getInputStream());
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

        BluetoothReceiveTask btReceive = new BluetoothReceiveTask();

        try {
            ExecutorService executor = Executors.newSingleThreadExecutor();
            Future<?> future = executor.submit(btReceive);
            executor.shutdown();
            future.get();
        } catch (ExecutionException ee) {
            ee.printStackTrace();
            return -178;
        } catch (InterruptedException ie) {
            ie.printStackTrace();
            return -179;
        }

        if (btReceive.getStatus() == 1)
            return -177;

        if ((btReceive.getData() == null) || (btReceive.getData().length == 0))
            return -81;

        setReadBuffer(btReceive.getData());

        return 0;
    }

    private static void setSocket(int index, BluetoothSocket s) {
        sockets[index] = s;
    }
}
