package ep5855;

/**
 * State checks shared by the printer implementations. The codes follow ConnectionManager's: -4
 * not open, -6 already open, -7 bad argument.
 */
public abstract class BasePrinter {

    protected boolean opened = false;

    protected void checkOpen() throws PrinterException {
        if (!opened)
            throw new PrinterException(-4);
    }

    protected void checkNotOpen() throws PrinterException {
        if (opened)
            throw new PrinterException(-6);
    }

    protected void checkNotNull(Object o) throws PrinterException {
        if (o == null)
            throw new PrinterException(-7);
    }

    protected void checkLocation(int location) throws PrinterException {
        if (location != 0)
            throw new PrinterException(-7);
    }

    protected void handleError(int rc) throws PrinterException {
        throw new PrinterException(rc);
    }
}
