package ep5855;

import android.util.Log;

public final class PrinterLog {

    public static void log(String message) {
        Log.d("Printer", message);
    }
}
