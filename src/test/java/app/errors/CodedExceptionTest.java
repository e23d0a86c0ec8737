package app.errors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import org.junit.Test;

public class CodedExceptionTest {

    @Test
    public void codeMessageAndCauseAreKept() {
        IllegalStateException cause = new IllegalStateException("printer offline");
        CodedException coded = new CodedException("Printer failed", 17, cause);
        assertEquals(17, coded.getCode());
        assertEquals("Printer failed", coded.getMessage());
        assertSame(cause, coded.getCause());
        assertEquals(-2, new CodedException("No paper", -2).getCode());
    }

    @Test
    public void emptyMessagesAreRefused() {
        for (String message : new String[]{"", null}) {
            try {
                new CodedException(message, 1);
                fail();
            } catch (IllegalArgumentException expected) {
                assertEquals("Provided message must not be empty.", expected.getMessage());
            }
        }
    }
}
