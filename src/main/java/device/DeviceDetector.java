package device;

import app.printer.ReceiptPrinter;

/**
 * Name of the device the app runs on, as ConnectionManager matches it for the coupled printers
 * (types 5, 6 and 7).
 */
public final class DeviceDetector {

    public static String getDeviceName() {
        return new ReceiptPrinter().getModel();
    }
}
