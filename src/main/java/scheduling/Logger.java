package scheduling;

import android.util.Log;

/**
 * The work scheduler's logger.
 */
public class Logger {
    private static final Logger INSTANCE = new Logger();

    /**
     * The log tag for the given class name.
     */
    public static String tagWithPrefix(String name) {
        return "WM-" + name;
    }

    public static Logger get() {
        return INSTANCE;
    }

    /**
     * Logs a debug message.
     */
    public void debug(String tag, String message) {
        Log.d(tag, message);
    }
}
