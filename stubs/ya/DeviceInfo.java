/*
 * Stand-in for the iMin printer SDK's device information: date and time for log lines, and the
 * terminal's brand, model and serial number from the system build properties.
 */
package ya;

import android.os.Build;
import android.os.SystemProperties;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DeviceInfo {
    public static String getDate() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    public static String getTime() {
        return new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(new Date());
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getSerial() {
        return SystemProperties.get("ro.serialno");
    }
}
