/*
 * Drives a printer reached through the SerialDriver printer for the current serial slot, except
 * plain text, which goes through ConnectionManager.readData. Barcodes, QR codes and images are
 * described by a PrinterParams holding an "align" name, and for barcodes an HRI location. Most
 * barcode types use the printer's native command. Type 8 with data after its first two characters
 * is drawn as a CODE128 bitmap instead. Every PrinterException is logged and returned as -9999.
 */
package app.printer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.UnsupportedEncodingException;

import com.altania.e1.Comunicacao.ConnectionManager;
import com.altania.e1.Comunicacao.SerialDriver;
import ep5855.PrinterException;
import ep5855.PrinterParams;
import gertec.Alignment;
import printer.EscPosCommands;

/**
 * Registered with id 10. All output goes through the SerialDriver returned for
 * ConnectionManager.getSerialSlot().
 */
public class ExternalPrinterDriver extends ReceiptPrinter {
    public ExternalPrinterDriver(ConnectionManager connection, PrinterHelper settings) {
        super(10, connection, settings);
        super.setSink(new ReceiptPrinter.LineSink() {
            @Override
            public int print(String msg) {
                return ExternalPrinterDriver.this.printLine(msg);
            }
        });
    }

    /**
     * The ESC R write and the text send are independent: a failed write is logged and the text is
     * still sent.
     */
    public int printLine(String text) {
        try {
            // ESC R command sent before the text
            SerialDriver.getPrinter(ConnectionManager.getSerialSlot()).write(new byte[]{0x1B, 'R', 's'});
        } catch (PrinterException e) {
            e.printStackTrace();
        }
        // Stays -9999 if ISO-8859-15 encoding is unsupported; otherwise it holds readData's
        // result.
        int result = -9999;
        try {
            result = connection.readData(text.getBytes("ISO-8859-15"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

    public int printBarcode(int barcodeType, String barcode, int height, int width, int hriParam, Alignment alignment) {
        String hriLocation;
        // HRI codes map 1 to "up", 2 to "down" and 3 to "up-down"; 0 and any other value give
        // "none".
        switch (hriParam) {
            case 0:
            default:
                hriLocation = "none";
                break;
            case 1:
                hriLocation = "up";
                break;
            case 2:
                hriLocation = "down";
                break;
            case 3:
                hriLocation = "up-down";
                break;
        }
        PrinterParams params = new PrinterParams();
        params.setParameter("HRI-location", hriLocation);
        params.setParameter("align", alignmentName(alignment));
        boolean printAsImage = false;
        // Starts at 3 so case 3 can just break. Types 1 to 8 keep their own number, and any other
        // type becomes 0.
        int printerBarcodeType = 3;
        switch (barcodeType) {
            case 1:
                printerBarcodeType = 1;
                break;
            case 2:
                printerBarcodeType = 2;
                break;
            case 3:
                break;
            case 4:
                printerBarcodeType = 4;
                break;
            case 5:
                printerBarcodeType = 5;
                break;
            case 6:
                printerBarcodeType = 6;
                break;
            case 7:
                printerBarcodeType = 7;
                break;
            case 8:
                printerBarcodeType = 8;
                // A barcode shorter than two characters throws StringIndexOutOfBoundsException
                // here. Exactly two characters leaves printAsImage false, so the native barcode
                // command is used.
                String gs1 = barcode.substring(2);
                // non-empty data after the first two characters is printed as an image
                if (!gs1.equals("")) {
                    printAsImage = true;
                    break;
                }
                break;
            default:
                printerBarcodeType = 0;
                break;
        }
        if (printAsImage) {
            // The HRI setting is dropped for the bitmap path, which prints the full barcode string
            // as a CODE128 image with only the alignment parameter.
            params.remove("HRI-location");

            final Bitmap barcodeImage = super.createCode128Bitmap(barcode, height, width);
            if (barcodeImage == null) {
                return -9999;
            }
            try {
                SerialDriver.getPrinter(ConnectionManager.getSerialSlot()).printBitmap(params, barcodeImage);
                return 0;
            } catch (PrinterException e) {
                e.printStackTrace();
                return -9999;
            }
        }
        try {
            // Native path: the printer receives the mapped type and the unmodified barcode text.
            SerialDriver.getPrinter(ConnectionManager.getSerialSlot()).printBarcode(params, printerBarcodeType, barcode);
            return 0;
        } catch (PrinterException e) {
            e.printStackTrace();
            return -9999;
        }
    }

    public int printImage(String contents, int size, int errorLevel, Alignment alignment) {
        PrinterParams params = new PrinterParams();
        params.setParameter("align", alignmentName(alignment));
        Bitmap qrBitmap = super.createQrCodeBitmap(contents, size, errorLevel);
        if (qrBitmap == null) {
            return -9999;
        }
        // The bitmap and the line feed share one try, so a failure on the feed returns -9999 even
        // if the QR image was already printed.
        try {
            SerialDriver.getPrinter(ConnectionManager.getSerialSlot()).printBitmap(params, qrBitmap);
            SerialDriver.getPrinter(ConnectionManager.getSerialSlot()).write(EscPosCommands.LINE_FEED);
            return 0;
        } catch (PrinterException e) {
            e.printStackTrace();
            return -9999;
        }
    }

    public int printBitmap(Bitmap bitmap, Alignment alignment) {
        PrinterParams params = new PrinterParams();
        params.setParameter("align", alignmentName(alignment));
        try {
            // Unlike printImage, no line feed is sent after the bitmap.
            SerialDriver.getPrinter(ConnectionManager.getSerialSlot()).printBitmap(params, bitmap);
            return 0;
        } catch (PrinterException ex) {
            ex.printStackTrace();
            return -9999;
        }
    }

    public int printImageFile(String filePath, Alignment alignment) {
        PrinterParams params = new PrinterParams();
        params.setParameter("align", alignmentName(alignment));
        File imageFile = new File(Environment.getExternalStorageDirectory(), filePath);
        // The file is looked up under external storage; anything that is not a regular file
        // returns -9999 without contacting the printer.
        if (!imageFile.isFile()) {
            return -9999;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(imageFile.getPath());
        try {
            SerialDriver.getPrinter(ConnectionManager.getSerialSlot()).printBitmap(params, bitmap);
            return 0;
        } catch (PrinterException e) {
            e.printStackTrace();
            return -9999;
        }
    }

    /**
     * Only status type 3 is supported. The driver's 0 becomes 7 and 1 becomes 5; any other value
     * is returned as is, so 2 stays 2.
     */
    public int getStatus(int statusType) {
        int statusCode;
        if (statusType != 3) {
            return -126;
        }
        try {
            final int status = SerialDriver.getPrinter(ConnectionManager.getSerialSlot()).getStatus();
            if (status == 0) {
                statusCode = 7;
            } else if (status == 1) {
                statusCode = 5;
            } else {
                statusCode = status;
            }
            return statusCode;
        } catch (PrinterException e) {
            e.printStackTrace();
            return -9999;
        }
    }

    /**
     * Returns the lowercase names used in the "align" parameter; LEFT and any unlisted value give
     * "left".
     */
    public String alignmentName(Alignment alignment) {
        switch (alignment) {
            default:
                return "left";
            case CENTER:
                return "center";
            case RIGHT:
                return "right";
        }
    }
}
