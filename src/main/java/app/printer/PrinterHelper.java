/*
 * Each method builds one command as bytes, writing its parameters as single raw bytes after the
 * fixed prefixes from EscPosCommands. It sends the command in a single connection.readData call
 * and passes that call's int result back unchanged. No state is kept between calls except what the
 * printer itself holds, so a setting such as alignment stays on the printer until another command
 * changes it.
 */
package app.printer;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.Arrays;

import com.altania.e1.Comunicacao.ConnectionManager;
import printer.EscPosCommands;

/**
 * ESC/POS commands of a receipt. Each call goes out as one connection.readData(...) write, and
 * its result is returned. Text is encoded with the charset of the driver's printLine, so both
 * paths of a receipt print the same characters.
 */
public class PrinterHelper {
    public static final int LINE_FEED = 1;
    public static final int SECTION_FEED = 2;
    public static final int BARCODE_FEED = 1;
    public static final int CUT_LINE_FEED = 3;
    public static final int COUPON_END_FEED = 5;
    public static final int SAT_END_FEED = 5;
    public static final int BARCODE_WIDTH = 2;

    private final ConnectionManager connection;
    private final Charset charset;

    public PrinterHelper(ConnectionManager connection, Charset charset) {
        this.connection = connection;
        this.charset = charset;
    }

    // ESC a n: 0 left, 1 center, 2 right
    public int setAlignment(int position) {
        // position is written as one byte, so only its low eight bits reach the printer.
        return connection.readData(new byte[]{EscPosCommands.ALIGN[0], EscPosCommands.ALIGN[1], (byte) position});
    }

    // ESC @
    public int resetStyle() {
        return connection.readData(EscPosCommands.RESET);
    }

    public int feed(int lines) {
        // A count of 0 sends an empty write; a negative count throws NegativeArraySizeException.
        byte[] feeds = new byte[lines];
        Arrays.fill(feeds, EscPosCommands.LINE_FEED[0]);
        return connection.readData(feeds);
    }

    /**
     * Style 1 selects font B (else font A) and style 8 bold. Size is the GS ! value. Bold, font
     * and size go back to bold off, font A and 0 after the text.
     */
    public int printText(String text, int align, int style, int size) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(EscPosCommands.ALIGN, 0, EscPosCommands.ALIGN.length);
        out.write(align);
        // Only bits 0 and 3 of style are read: style 9 gives bold font B, style 8 bold font A, and
        // style 0 plain font A.
        byte[] font = (style & 1) != 0 ? EscPosCommands.FONT_B : EscPosCommands.FONT_A;
        out.write(font, 0, font.length);
        if ((style & 8) != 0) {
            out.write(EscPosCommands.BOLD_ON, 0, EscPosCommands.BOLD_ON.length);
        }
        out.write(EscPosCommands.CHAR_SIZE, 0, EscPosCommands.CHAR_SIZE.length);
        // For example, 0x11 doubles both width and height, and 0x00 is normal size.
        out.write(size);
        byte[] data = text.getBytes(charset);
        out.write(data, 0, data.length);
        // Alignment is not restored here, so the next text keeps this alignment unless it sets its
        // own.
        out.write(EscPosCommands.BOLD_OFF, 0, EscPosCommands.BOLD_OFF.length);
        out.write(EscPosCommands.FONT_A, 0, EscPosCommands.FONT_A.length);
        out.write(EscPosCommands.CHAR_SIZE, 0, EscPosCommands.CHAR_SIZE.length);
        out.write(0);
        return connection.readData(out.toByteArray());
    }

    // The text as it is, e.g. into the page-mode buffer XmlResponse.printDocument opens.
    public int writeText(String text) {
        return connection.readData(text.getBytes(charset));
    }

    /**
     * GS h height, GS w width, GS H hri (1 to 3, else 0), then GS k with 65 + type, the length and
     * the data. Type 8 is CODE128, whose data starts with its code set ("{C").
     */
    public int printBarcode(int type, String data, int height, int width, int hri) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(EscPosCommands.BARCODE_HEIGHT, 0, EscPosCommands.BARCODE_HEIGHT.length);
        out.write(height);
        out.write(EscPosCommands.BARCODE_WIDTH, 0, EscPosCommands.BARCODE_WIDTH.length);
        out.write(width);
        out.write(EscPosCommands.BARCODE_TEXT_POSITION, 0, EscPosCommands.BARCODE_TEXT_POSITION.length);
        // For example, hri 2 is written as 2, while 0, 4 or -1 all become 0.
        out.write(hri >= 1 && hri <= 3 ? hri : 0);
        byte[] content = data.getBytes(charset);
        out.write(0x1D);
        out.write(0x6B);
        // Type 8 becomes 73; type 0 becomes 65.
        out.write(65 + type);
        // The length goes out as one byte, so the data must stay under 256 bytes for the count to
        // match.
        out.write(content.length);
        out.write(content, 0, content.length);
        return connection.readData(out.toByteArray());
    }

    /**
     * Module size, error level 47 + level (48 to 51 are L to H), the data stored with function 80,
     * then QR_PRINT, which prints the stored symbol (function 81).
     */
    public int printQrCode(String data, int size, int level) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(EscPosCommands.QR_SIZE, 0, EscPosCommands.QR_SIZE.length);
        out.write(size);
        out.write(EscPosCommands.QR_ERROR_LEVEL, 0, EscPosCommands.QR_ERROR_LEVEL.length);
        // Level 1 writes 48 (L) and level 4 writes 51 (H).
        out.write(47 + level);
        byte[] content = data.getBytes(charset);
        // The two length bytes count the three bytes 0x31 0x50 0x30 plus the data, low byte first:
        // 100 bytes of data give 103, sent as 0x67 0x00, and 300 bytes give 303, sent as 0x2F
        // 0x01.
        int length = content.length + 3;
        out.write(new byte[]{0x1D, 0x28, 0x6B, (byte) (length & 0xFF), (byte) ((length >> 8) & 0xFF), 0x31, 0x50, 0x30}, 0, 8);
        out.write(content, 0, content.length);
        out.write(EscPosCommands.QR_PRINT, 0, EscPosCommands.QR_PRINT.length);
        return connection.readData(out.toByteArray());
    }

    /**
     * Prints an image stored in the printer (GS ( L function 69): the key is the first two
     * characters of the name, then the x and y scale.
     */
    public int printBitmap(String key, int scale) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(EscPosCommands.STORED_IMAGE_PRINT, 0, EscPosCommands.STORED_IMAGE_PRINT.length);
        // The key must be at least two characters long, or substring throws; any characters after
        // the second are ignored.
        byte[] keyCode = key.substring(0, 2).getBytes(charset);
        out.write(keyCode, 0, keyCode.length);
        // The same scale goes out as both the x and the y factor, so the image keeps its
        // proportions.
        out.write(scale);
        out.write(scale);
        return connection.readData(out.toByteArray());
    }
}
