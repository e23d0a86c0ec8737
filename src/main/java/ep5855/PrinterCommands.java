/*
 * Builds command byte arrays for the printer. Most methods return a fixed two-byte prefix followed
 * by their int argument narrowed to one byte, while initialize and the two size commands return
 * fixed arrays.
 */
package ep5855;

class PrinterCommands {
    /**
     * The cast keeps only the low eight bits, so 72 stays 72 but 300 becomes 44.
     */
    public static byte[] barcodeType(int type) {
        return new byte[]{29, 107, (byte) type};
    }

    public static byte[] hriPosition(int position) {
        return new byte[]{29, 72, (byte) position};
    }

    public static byte[] alignment(int alignment) {
        return new byte[]{27, 97, (byte) alignment};
    }

    public static byte[] bold(int on) {
        return new byte[]{27, 69, (byte) on};
    }

    /**
     * Holds two three-byte commands in one array; smallSizeCommand differs only in the third and
     * sixth bytes.
     */
    public static byte[] mediumSizeCommand() {
        return new byte[]{27, 33, 8, 28, 33, 0};
    }

    public static byte[] smallSizeCommand() {
        return new byte[]{27, 33, 9, 28, 33, 1};
    }

    public static byte[] initialize() {
        return new byte[]{27, 64};
    }

    public static byte[] characterSize(int size) {
        return new byte[]{0x1D, 0x21, (byte) size};
    }

    public static byte[] inversion(int on) {
        return new byte[]{0x1B, 0x7B, (byte) on};
    }

    public static byte[] reverse(int on) {
        return new byte[]{0x1D, 0x42, (byte) on};
    }

    public static byte[] charFontFlag(int flags) {
        return new byte[]{0x1C, 0x21, (byte) flags};
    }

    public static byte[] printMode(int mode) {
        return new byte[]{0x1B, 0x21, (byte) mode};
    }
}
