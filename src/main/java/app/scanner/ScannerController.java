/*
 * getInstance creates the single instance on first use. The instance holds no fields, so both
 * methods only set BarcodeScanner's enabled state.
 */
package app.scanner;

import scanner.BarcodeScanner;

/**
 * The terminal's barcode scanner, shared by the whole app. What it reads reaches the app as typed
 * text in the focused field, so this only turns it on and off.
 */
public class ScannerController {
    private static ScannerController instance;

    private ScannerController() {
    }

    public static ScannerController getInstance() {
        if (instance == null) {
            instance = new ScannerController();
        }
        return instance;
    }

    public void activate() {
        BarcodeScanner.setEnabled(true);
    }

    public void disable() {
        BarcodeScanner.setEnabled(false);
    }
}
