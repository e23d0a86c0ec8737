package usb.printer;

import va.TransCallback;

/**
 * Common base of the printer connections (UsbPrinter, and the SDK's SPI printer): each answers the
 * end of a print transaction (GS r 1) to the oldest callback added.
 */
public abstract class BasePrinter {
    public abstract void addTransCallback(TransCallback transCallback);
}
