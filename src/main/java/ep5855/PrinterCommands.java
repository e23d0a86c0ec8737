package ep5855;

/**
 * Each builder returns a new array. The int argument is cast to byte, so only its low 8 bits are
 * sent, e.g. 257 sends 1.
 */
class PrinterCommands {
    public static byte[] barcodeType(int i) {
        return new byte[]{29, 107, (byte) i};
    }

    public static byte[] hriPosition(int i) {
        return new byte[]{29, 72, (byte) i};
    }

    public static byte[] alignment(int i) {
        return new byte[]{27, 97, (byte) i};
    }

    public static byte[] bold(int i) {
        return new byte[]{27, 69, (byte) i};
    }

    /**
     * Two three-byte commands in a row; the small variant differs only in the two argument bytes.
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

    public static byte[] characterSize(int i) {
        return new byte[]{0x1D, 0x21, (byte) i};
    }

    public static byte[] inversion(int i) {
        return new byte[]{0x1B, 0x7B, (byte) i};
    }

    public static byte[] reverse(int i) {
        return new byte[]{0x1D, 0x42, (byte) i};
    }

    public static byte[] charFontFlag(int i) {
        return new byte[]{0x1C, 0x21, (byte) i};
    }

    public static byte[] printMode(int i) {
        return new byte[]{0x1B, 0x21, (byte) i};
    }
}
