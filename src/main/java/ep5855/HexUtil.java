package ep5855;

import java.util.Arrays;

import printer.PrintUtils;

public final class HexUtil {

    /**
     * The first length bytes of data in hexadecimal.
     */
    public static String toHexString(byte[] data, int length) {
        return PrintUtils.bytesToHex(Arrays.copyOf(data, length), true);
    }
}
