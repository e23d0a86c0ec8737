/*
 * Drives a printer through native PrinterInterface calls, turning requests into command bytes.
 * When the native open succeeds, open sends an initialize command. The inherited opened flag,
 * checked by checkOpen, gates later calls, and close clears it. Reads, writes and prints wrap
 * their native calls between beginJob and endJob, with endJob in a finally block. Style keys in
 * PrinterParams become PrinterCommands bytes in applyFontStyle. Barcodes and bitmaps are assembled
 * into one array and sent with a single write, and negative native return codes go to handleError.
 */
package ep5855;

import android.graphics.Bitmap;
import android.util.Log;

import com.meltatia.jniinterface.PrinterInterface;

public class PrinterDeviceImpl extends BasePrinter implements Printer {
    protected PrinterDeviceImpl() {
    }

    /**
     * Shared instance, created on the first getInstance call and returned to every later caller.
     */
    private static Printer instance = null;

    // Only barcode types 0 to 8 are supported.
    private void checkBarcodeType(int barcodetype) throws PrinterException
    {
        // Any value outside 0 to 8 fails with code -7, the same code printBarcode uses for null or
        // over-long content.
        if((barcodetype != 0) &&
                (barcodetype != 1) &&
                (barcodetype != 2) &&
                (barcodetype != 3) &&
                (barcodetype != 4) &&
                (barcodetype != 5) &&
                (barcodetype != 6) &&
                (barcodetype != 7) &&
                (barcodetype != 8)) {
            throw new PrinterException(-7);
        }
    }

    /**
     * Synchronized on the class, so two threads calling at once cannot each create an instance.
     */
    public static synchronized Printer getInstance() {
        if (instance == null) {
            instance = new PrinterDeviceImpl();
        }
        return instance;
    }


    private void writeBytes(byte[] bytes) throws PrinterException {
        int res = PrinterInterface.write(bytes, bytes.length);
        if (res < 0) {
            handleError(res);
        }

    }

    /**
     * Sends the initialize bytes as a job of their own; open calls this only after the native open
     * succeeded.
     */
    private void initPrinter() throws PrinterException {
        try {
            beginJob();
            writeBytes(PrinterCommands.initialize());
        } finally {
            endJob();
        }
    }

    /**
     * Applies printer parameter involving the HRI position
     *
     * @param params The printer parameter for the format
     * @throws PrinterException
     */
    private void applyHriLocation(PrinterParams params) throws PrinterException {
        // Font style is written before the HRI command, and both are skipped when params is null.
        // Matching ignores case, so "up-down" gives hriPosition(3), while an unknown value such as
        // "left" sends no HRI command.
        applyFontStyle(params);

        if (params == null)
            return;
        String hriPos = params.getParameter("HRI-location");
        if (hriPos != null) {
            String loc = hriPos.toUpperCase();
            if (loc.equals("NONE")) {
                writeBytes(PrinterCommands.hriPosition(0));
            } else if (loc.equals("UP")) {
                writeBytes(PrinterCommands.hriPosition(1));
            } else if (loc.equals("DOWN")) {
                writeBytes(PrinterCommands.hriPosition(2));
            } else if (loc.equals("UP-DOWN")) {
                writeBytes(PrinterCommands.hriPosition(3));
            }
        }
    }


    private void applyFontStyle(PrinterParams params)
            throws PrinterException {
        if (params == null)
            return;
        // Records only whether this same call turned bold on, and the size branch reads it, so
        // bold must stay before size. Keys are written in the order bold, reverse, inversion,
        // size, align, and a value that matches none of the listed choices sends nothing.
        boolean boldSet = false;
        String bold = params.getParameter("bold");
        if (bold != null) {
            String cmp = bold.toUpperCase();
            if (cmp.equals("TRUE")) {
                writeBytes(PrinterCommands.bold(1));
                boldSet = true;
            } else if (cmp.equals("FALSE")) {
                writeBytes(PrinterCommands.bold(0));
            }
        }

        String reverse = params.getParameter("reverse");
        if (reverse != null) {
            String cmp = reverse.toUpperCase();
            if (cmp.equals("TRUE")) {
                writeBytes(PrinterCommands.reverse(1));
            } else if (cmp.equals("FALSE")) {
                writeBytes(PrinterCommands.reverse(0));
            }
        }

        String inversion = params.getParameter("inversion");
        if (inversion != null) {
            String cmp = inversion.toUpperCase();
            if (cmp.equals("TRUE")) {
                writeBytes(PrinterCommands.inversion(1));
            } else if (cmp.equals("FALSE")) {
                writeBytes(PrinterCommands.inversion(0));
            }
        }

        String size = params.getParameter("size");
        if (size != null) {
            String cmp = size.toUpperCase();
            // EXTRA-SMALL and SMALL send the same bytes. With bold set here, the six-byte
            // smallSizeCommand is sent; otherwise two separate commands carry the flag 0x01.
            if (cmp.equals("EXTRA-SMALL")
                    || cmp.equals("SMALL")) {
                if (boldSet) {
                    writeBytes(PrinterCommands.smallSizeCommand());
                } else {
                    writeBytes(PrinterCommands.charFontFlag(0x01));
                    writeBytes(PrinterCommands.printMode(0x01));
                }
            } else if (cmp.equals("MEDIUM")) {
                if (boldSet) {
                    writeBytes(PrinterCommands.mediumSizeCommand());
                } else {
                    writeBytes(PrinterCommands.charFontFlag(0x00));
                    writeBytes(PrinterCommands.printMode(0x00));
                }
            } else if (cmp.equals("LARGE"))
                writeBytes(PrinterCommands.characterSize(0x11));
            else if (cmp.equals("EXTRA-LARGE"))
                writeBytes(PrinterCommands.characterSize(0x22));
        }

        // LEFT maps to 0, CENTER to 1 and RIGHT to 2; any other value sends no alignment command.
        String align = params.getParameter("align");
        if (align != null) {
            String cmp = align.toUpperCase();
            if (cmp.equals("LEFT"))
                writeBytes(PrinterCommands.alignment(0));
            else if (cmp.equals("RIGHT"))
                writeBytes(PrinterCommands.alignment(2));
            else if (cmp.equals("CENTER"))
                writeBytes(PrinterCommands.alignment(1));
        }

    }

    @Override
    public synchronized void reset() throws PrinterException {
        // Reopens at location 0, which also re-sends the initialize command through initPrinter.
        open(0);
    }

    @Override
    public int getStatus() throws PrinterException {
        PrinterLog.log("<<<<<printer queryStatus");
        checkOpen();
        int status = PrinterInterface.queryStatus();
        // Starts at 1, so any positive status reports 1 and only a status of exactly 0 reports 0;
        // a negative status goes to handleError.
        int result = 1;
        if (status < 0)
            handleError(status);
        else if (status == 0)
            result = 0;

        PrinterLog.log("printer queryStatus>>>>>");
        return result;
    }

    @Override
    public synchronized byte[] read(byte[] cmd, int expectedRetSize, int maxWaiting)
            throws PrinterException {
        PrinterLog.log("<<<<<printer queryESC");
        checkOpen();
        checkNotNull(cmd);
        int rc;
        // The buffer is trimmed to rc, the count the native read returned: expectedRetSize 8 with
        // rc 3 yields a 3-byte array.
        byte[] reply = new byte[expectedRetSize];
        try {
            beginJob();
            writeCommand(cmd);
            rc = PrinterInterface.read(reply, expectedRetSize, maxWaiting);
            if (rc < 0)
                handleError(rc);
        } finally {
            endJob();
        }
        PrinterLog.log("printer queryESC>>>>>");
        return ByteArrays.subarray(reply, rc);
    }

    @Override
    public synchronized void close() throws PrinterException {
        PrinterLog.log("<<<<<printer close");
        checkOpen();
        int rc = PrinterInterface.close();
        // opened is cleared before rc is checked, so even a failed native close leaves this object
        // marked closed.
        opened = false;
        if (rc < 0) {
            handleError(rc);
        }

        PrinterLog.log("printer close>>>>>");
    }

    @Override
    public synchronized void printBarcode(PrinterParams params, int barcodetype, String content)
            throws PrinterException {
        PrinterLog.log("<<<<<printer printBarcode : " + barcodetype + " & " + content);

        checkOpen();
        checkBarcodeType(barcodetype);
        // The limit counts characters, while the bytes sent come from getBytes in the platform
        // default charset.
        if ((content == null) || ((content.length() > 127)))
            throw new PrinterException(-7);

        try {
            beginJob();

            // With params given, the defaults are written first and then params' own style
            // overrides them inside applyHriLocation. With params null, no style or HRI is sent,
            // and the printer keeps its previous state.
            if (params != null) {
                applyFontStyle(getDefaultParameters());
            }
            applyHriLocation(params);

            byte[] contentStr = content.getBytes();
            byte[] cmd = null;
            Log.i("DEBUG", "barcode : "
                    + HexUtil.toHexString(contentStr, contentStr.length));

            // Type 7 goes out as command type 72 with a one-byte length, and type 8 as 73 with the
            // length taken after ByteOps.encode. Other types send their own number, the data and a
            // closing zero byte. Type 7 with "ABC" gives 29, 107, 72, 3, 'A', 'B', 'C'.
            if (barcodetype == 7) {
                cmd = ByteOps.concat(PrinterCommands.barcodeType(72),
                        new byte[]{(byte) contentStr.length});
                cmd = ByteOps.concat(cmd, contentStr);
            } else if (barcodetype == 8) {
                contentStr = ByteOps.encode(contentStr);
                cmd = ByteOps.concat(PrinterCommands.barcodeType(73),
                        new byte[]{(byte) contentStr.length});
                cmd = ByteOps.concat(cmd, contentStr);
            } else {
                cmd = ByteOps.concat(PrinterCommands.barcodeType(barcodetype),
                        contentStr);
                cmd = ByteOps.concat(cmd, new byte[]{0});
            }

            Log.i("DEBUG", "barcode cmd:"
                    + HexUtil.toHexString(cmd, cmd.length));
            writeBytes(cmd);
        } finally {
            endJob();
        }

        PrinterLog.log("printer printBarcode>>>>>");
    }

    @Override
    public synchronized int write(byte[] cmd) throws PrinterException {
        PrinterLog.log("<<<<<printer sendESCCommand");
        checkOpen();
        checkNotNull(cmd);
        int res;
        try {
            beginJob();
            res = writeCommand(cmd);
        } finally {
            endJob();
        }
        PrinterLog.log("printer sendESCCommand>>>>>");
        return res;
    }

    @Override
    public synchronized void printBitmap(PrinterParams params, Bitmap bitmap)
            throws PrinterException {
        PrinterLog.log("<<<<<printer printBitmap");
        checkOpen();
        checkNotNull(bitmap);
        try {
            beginJob();

            // Only the defaults and params' align are used for bitmaps; params' other settings are
            // not applied.
            if (params != null)
                applyFontStyle(getDefaultParameters());

            // Top margin stays 0; the left margin is 0 unless align is RIGHT or CENTER.
            int bitMarginLeft = 0;
            int bitMarginTop = 0;
            if (params != null && params.getParameter("align") != null) {
                String cmp = params.getParameter("align").toUpperCase();
                if (cmp.equals("RIGHT")) {
                    // RIGHT pushes the image to the end of the 384-dot line: width 200 gives 184,
                    // while width 500 gives a negative value clamped to 0.
                    bitMarginLeft = 384 - bitmap.getWidth();
                    if (bitMarginLeft <= 0)
                        bitMarginLeft = 0;
                } else if (cmp.equals("CENTER")) {
                    // CENTER halves the spare dots with integer division: width 200 gives 92 and
                    // width 201 gives 91, and no spare space gives 0.
                    bitMarginLeft = 384 - bitmap.getWidth();
                    if (bitMarginLeft > 0)
                        bitMarginLeft = bitMarginLeft / 2;
                    else
                        bitMarginLeft = 0;
                } else {
                    bitMarginLeft = 0;
                }
            }
            Log.e("PrinterDeviceImpl", String.format("bitMarginLeft = %s, bitMarginTop = %s", bitMarginLeft, bitMarginTop));
            Log.e("PrinterDeviceImpl", String.format("bitmap getWidth = %s", bitmap.getWidth()));


            byte[] src = BitmapRasterizer.toRasterBytes(bitmap, bitMarginLeft, bitMarginTop);
            writeBytes(src);
        } finally {
            endJob();
        }
        PrinterLog.log("printer printBitmap>>>>>");
    }


    /**
     * Callers place this inside their try, so endJob runs even when beginning the job fails.
     */
    protected void beginJob() throws PrinterException {
        int res = PrinterInterface.begin();
        if (res < 0)
            handleError(res);
    }

    protected void endJob() throws PrinterException {
        int res = PrinterInterface.end();
        if (res < 0)
            handleError(res);
    }

    /**
     * Builds a new object on each call, so a caller may change it freely. Applied through
     * applyFontStyle, these values turn bold, reverse and inversion off, pick medium size without
     * bold and align left. It needs an open printer because of checkOpen.
     */
    public PrinterParams getDefaultParameters() throws PrinterException {
        PrinterLog.log("<<<<<printer getDefaultParameters");
        checkOpen();
        PrinterParams params = new PrinterParams();
        params.setParameter("bold", "false");
        params.setParameter("size", "medium");
        params.setParameter("align", "left");
        params.setParameter("reverse", "false");
        params.setParameter("inversion", "false");

        PrinterLog.log("printer getDefaultParameters>>>>>");
        return params;
    }

    /**
     * opened is set before initPrinter runs, so it stays true if initialization throws.
     */
    public synchronized void open(int location) throws PrinterException {
        PrinterLog.log("<<<<<printer open:" + location);
        checkNotOpen();
        checkLocation(location);
        int res = PrinterInterface.open();
        if (res < 0) {
            handleError(res);
        } else {
            opened = true;
            initPrinter();
        }
        PrinterLog.log("printer open>>>>>");
    }

    /**
     * Returns the native result to write(), which hands it back to its caller; negative values
     * first go to handleError.
     */
    protected int writeCommand(byte[] cmd) throws PrinterException {
        int rc = PrinterInterface.write(cmd, cmd.length);
        if (rc < 0) {
            handleError(rc);
        }
        return rc;
    }
}
