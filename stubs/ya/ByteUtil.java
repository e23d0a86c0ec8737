/* Stand-in for the iMin printer SDK's byte helpers: bytes as hexadecimal text. */
package ya;

import printer.PrintUtils;

public class ByteUtil {
    public static String bytesToHexString(byte[] bytes) {
        return PrintUtils.bytesToHex(bytes, true);
    }

    public static String bytesToHex(byte[] bytes) {
        return PrintUtils.bytesToHex(bytes, false);
    }
}
