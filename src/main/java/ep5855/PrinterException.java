package ep5855;

/**
 * An EP5855 printer error; the message carries its numeric code.
 */
public class PrinterException extends Exception {

    public PrinterException(int code) {
        super("Printer error " + code);
    }
}
