package terminal;

import android.content.Context;

import ep5855.PrinterDeviceImpl;

/**
 * Hands out the terminal's device services by name.
 */
public final class DeviceManager {

    private static DeviceManager instance;

    public static DeviceManager getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceManager();
        }
        return instance;
    }

    public Object getService(String name) {
        if ("meltatia.device.printer".equals(name)) {
            return PrinterDeviceImpl.getInstance();
        }
        return null;
    }
}
