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
    public static String f(String name) {
        return "WM-" + name;
    }

    public static Logger c() {
        return INSTANCE;
    }

    /**
     * Logs a debug message.
     */
    public void a(String tag, String message) {
        Log.d(tag, message);
    }
}
