/*
 * Checks that constructing a CodedException with an empty or null message throws
 * IllegalArgumentException with a fixed text.
 */
package app.errors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class CodedExceptionTest {

    @Test
    public void emptyMessagesAreRefused() {
        for (String message : new String[]{"", null}) {
            try {
                new CodedException(message, 1);
                // Reached only if construction succeeds; fail's AssertionError is not caught by
                // the IllegalArgumentException handler below.
                fail();
            } catch (IllegalArgumentException expected) {
                assertEquals("Provided message must not be empty.", expected.getMessage());
            }
        }
    }
}
