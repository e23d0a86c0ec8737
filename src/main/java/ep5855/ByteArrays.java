package ep5855;

import java.util.Arrays;

public final class ByteArrays {

    /**
     * The first length bytes of data.
     */
    public static byte[] subarray(byte[] data, int length) {
        return Arrays.copyOf(data, length);
    }
}
