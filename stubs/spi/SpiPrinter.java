/*
 * Stand-in for the iMin printer SDK's SPI printer (M2 terminals): appends every byte it is sent to
 * imin-spi.bin under the stand-in folder (system property standin.dir, default target/standin), and
 * answers a transaction's end, GS r 1 (1D 72 01), with "done" (0x30) to the oldest transaction
 * callback, as the USB printer does.
 */
package spi;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedList;
import java.util.Queue;

import usb.printer.BasePrinter;
import va.TransCallback;

public class SpiPrinter extends BasePrinter {
    private static SpiPrinter instance;

    private final Queue<Integer> answers = new LinkedList<>();
    private final Queue<TransCallback> transCallbacks = new LinkedList<>();

    public static synchronized SpiPrinter getInstance() {
        if (instance == null) {
            instance = new SpiPrinter();
        }
        return instance;
    }

    public synchronized void send(byte[] data) {
        File dir = new File(System.getProperty("standin.dir", "target/standin"));
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "imin-spi.bin"), true)) {
            out.write(data);
        } catch (IOException e) {
            e.printStackTrace();
        }
        int end = data.length;
        if (end >= 3 && data[end - 3] == 0x1D && data[end - 2] == 0x72 && data[end - 1] == 0x01) {
            answers.add(0x30);
        }
        answer();
    }

    @Override
    public synchronized void addTransCallback(TransCallback transCallback) {
        transCallbacks.add(transCallback);
        answer();
    }

    /**
     * The transaction is sent before its callback is added: each answer waits for its callback.
     */
    private void answer() {
        while (!answers.isEmpty() && !transCallbacks.isEmpty()) {
            transCallbacks.poll().onTransResult(answers.poll());
        }
    }

    /**
     * The SPI printer reports no status.
     */
    public static int getStatus() {
        return -1;
    }
}
