package config;

/**
 * Printer settings read by ConUSB.
 */
public final class PrinterConfig {

    public static boolean isAutoConnectEnabled() {
        return true;
    }
}
