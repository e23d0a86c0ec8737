package util;

/**
 * Argument checks.
 */
public final class Checks {
    private Checks() {
    }

    /**
     * Returns the value; a null or empty one throws IllegalArgumentException with the message.
     */
    public static String requireNotEmpty(String value, Object message) {
        if (value == null || value.isEmpty()) {
            throw new IllegalArgumentException(String.valueOf(message));
        }
        return value;
    }
}
