/*
 * Checks the two-bit code of each ErrorLevel, L 1, M 0, Q 3 and H 2, which are the QR
 * format-information values rather than the declaration order.
 */
package qrcode;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ErrorLevelTest {

    @Test
    public void levelsHaveTheirStandardBits() {
        assertEquals(1, ErrorLevel.L.getBits());
        assertEquals(0, ErrorLevel.M.getBits());
        assertEquals(3, ErrorLevel.Q.getBits());
        assertEquals(2, ErrorLevel.H.getBits());
    }
}
