/*
 * Stand-in for the iMin printer SDK's SPI printer (M2 terminals): appends every byte it is sent to
 * imin-spi.bin under the stand-in folder (system property standin.dir, default target/standin).
 */
package spi;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class SpiPrinter {
    private static SpiPrinter instance;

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
    }

    /**
     * The SPI printer reports no status.
     */
    public static int getStatus() {
        return -1;
    }
}
