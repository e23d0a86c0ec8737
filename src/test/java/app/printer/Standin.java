/*
 * Reads back what device code wrote into per-name files under the directory that the static block
 * publishes as the standin.dir system property, and decodes codes printed as raw raster bytes.
 * Each Standin instance keeps a byte offset, first the file's length when it was built, so next
 * returns only bytes written since then or since the previous call. readRaster finds the first GS
 * v 0 image, unpacks its bit rows into pixels and passes them to readCode, which frames them in
 * white and decodes them with ZXing.
 */
package app.printer;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Arrays;

/** What a device stand-in kept in its file under standin.dir, from a byte offset on. */
final class Standin {
    /**
     * The process id in the directory name keeps test JVMs running side by side from reading each
     * other's files.
     */
    static final File DIR = new File("target/standin-tests", "printing-" + ProcessHandle.current().pid());

    static {
        // Runs once, when the class initializes, so the property is in place from the first use of
        // Standin onward and is not reset per instance.
        System.setProperty("standin.dir", DIR.getPath());
    }

    private final File file;
    private long mark;

    Standin(String name) {
        file = new File(DIR, name);
        // A file that does not exist yet has length 0, so a later next returns everything written
        // afterwards.
        mark = file.length();
    }

    /** The bytes kept since the last call. */
    byte[] next() throws IOException {
        byte[] all = file.exists() ? Files.readAllBytes(file.toPath()) : new byte[0];
        // If the file became shorter than mark, copyOfRange throws IllegalArgumentException rather
        // than returning an empty array.
        byte[] part = Arrays.copyOfRange(all, (int) mark, all.length);
        mark = all.length;
        return part;
    }

    String next(Charset charset) throws IOException {
        return new String(next(), charset);
    }

    /** Reads a barcode or QR code back from pixels (0 white, else black), on a white margin. */
    static String readCode(int[] pixels, int width, int height) throws Exception {
        // A 20-pixel white border on every side gives the reader a quiet zone around the code; a
        // 100 by 50 image becomes 140 by 90.
        int[] framed = new int[(width + 40) * (height + 40)];
        Arrays.fill(framed, 0xFFFFFFFF);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                framed[(y + 20) * (width + 40) + x + 20] = pixels[y * width + x];
            }
        }
        RGBLuminanceSource source = new RGBLuminanceSource(width + 40, height + 40, framed);
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    /** Reads the code printed by the first GS v 0 raster image in the bytes. */
    static String readRaster(byte[] data) throws Exception {
        int at = 0;
        // Scans byte by byte for 1D 76 30; bytes without that sequence run the index past the end
        // and throw ArrayIndexOutOfBoundsException.
        while (!(data[at] == 0x1D && data[at + 1] == 0x76 && data[at + 2] == 0x30)) {
            at++;
        }
        // Width in bytes and height in dots are little-endian 16-bit values after the mode byte;
        // low byte 0x48 and high byte 0 give 72 bytes, so 576 dots per row.
        int rowBytes = (data[at + 4] & 0xFF) | (data[at + 5] & 0xFF) << 8;
        int height = (data[at + 6] & 0xFF) | (data[at + 7] & 0xFF) << 8;
        int[] pixels = new int[rowBytes * 8 * height];
        for (int i = 0; i < pixels.length; i++) {
            // Each data byte holds 8 pixels, most significant bit leftmost: pixel 9 is bit 0x40 of
            // the second data byte.
            boolean dot = (data[at + 8 + i / 8] & (0x80 >> (i % 8))) != 0;
            pixels[i] = dot ? 0xFF000000 : 0xFFFFFFFF;
        }
        return readCode(pixels, rowBytes * 8, height);
    }
}
