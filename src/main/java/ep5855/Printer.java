package ep5855;

import android.graphics.Bitmap;

/**
 * The EP5855 printer service, as SerialDriver and ExternalPrinterDriver use it.
 */
public interface Printer {

    void open(int location) throws PrinterException;

    void close() throws PrinterException;

    void reset() throws PrinterException;

    int getStatus() throws PrinterException;

    int write(byte[] cmd) throws PrinterException;

    byte[] read(byte[] cmd, int expectedRetSize, int maxWaiting) throws PrinterException;

    void printBitmap(PrinterParams params, Bitmap bitmap) throws PrinterException;

    void printBarcode(PrinterParams params, int barcodetype, String content) throws PrinterException;
}
