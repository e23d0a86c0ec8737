package usb.printer;

/**
 * Common base of the printer connections (UsbPrinter).
 */
public abstract class BasePrinter {
}
