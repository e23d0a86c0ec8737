/*
 * Drives a printer whose text, barcode, QR and image output goes through the ConnectionManager's
 * connection and device objects. It also reports a cash box state read from a system file.
 * ReceiptPrinter hands each text line to printLine through the sink set in the constructor. Each
 * graphic method turns an Alignment into the numeric "key_attributes_align" attribute that the
 * device's printBitmap call receives.
 */
package app.printer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import com.altania.e1.Comunicacao.ConnectionManager;
import gertec.Alignment;
import printer.EscPosCommands;

public class CashDrawerPrinterDriver extends ReceiptPrinter {
    public CashDrawerPrinterDriver(ConnectionManager connection, PrinterHelper settings) {
        // The first argument to ReceiptPrinter is 12; the ExternalPrinterDriver passes 10 in the
        // same position.
        super(12, connection, settings);
        // Routes every text line that ReceiptPrinter produces to printLine below, so its return
        // code becomes the sink's result.
        super.setSink(new ReceiptPrinter.LineSink() {
            @Override
            public int print(String msg) {
                return CashDrawerPrinterDriver.this.printLine(msg);
            }
        });
    }

    /**
     * Reads one integer from the sysfs node; any failure, such as a missing file or non-numeric
     * content, is logged and yields 1.
     */
    private int readCashBoxState() {
        try (Scanner sc = new Scanner(new File("/sys/devices/platform/battery/cash_box_on_and_off"))) {
            return sc.nextInt();
        } catch (Exception ex) {
            ex.printStackTrace();
            return 1;
        }
    }

    public int printLine(String text) {
        // ESC t 3 selects character code table 3 before the text, and is sent in the same buffer
        // on every call.
        byte[] codeTablePrefix = {0x1B, 't', 0x03};
        // If CP860 is unsupported the text stays empty and only the three prefix bytes are sent.
        byte[] textBytes = new byte[0];
        try {
            textBytes = text.getBytes("CP860");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        byte[] buf = new byte[codeTablePrefix.length + textBytes.length];
        System.arraycopy(codeTablePrefix, 0, buf, 0, codeTablePrefix.length);
        System.arraycopy(textBytes, 0, buf, codeTablePrefix.length, textBytes.length);
        // The value from readData is treated as the number of bytes sent for the whole buffer,
        // prefix included.
        int bytesSent = connection.readData(buf);
        // Negative results pass through unchanged. Otherwise, for example, 10 bytes sent returns
        // 7, and 3 or fewer returns -176.
        if (bytesSent < 0) {
            return bytesSent;
        }
        // the three prefix bytes are not counted in the result
        return bytesSent <= 3 ? -176 : bytesSent - 3;
    }

    public int printBarcode(int barcodeType, String barcode, int height, int width, int hri, Alignment alignment) {
        Map attributes = new HashMap<>();
        // alignmentParam returns a decimal string, which is parsed back to an int here: 0 for
        // CENTER, 2 for RIGHT, 1 for anything else.
        attributes.put("key_attributes_align", Integer.parseInt(alignmentParam(alignment)));
        // A null bitmap from the base class is reported as -9999 before the device is touched.
        final Bitmap barcodeImage = super.createBarcode(barcodeType, barcode, height, width);
        if (barcodeImage == null) {
            return -9999;
        }
        connection.getConnectionState().getDevice().printBitmap(barcodeImage, attributes);
        // A line feed follows the barcode image; printBitmap and printImageFile send none.
        connection.getConnectionState().getDevice().sendRawData(EscPosCommands.LINE_FEED);
        return 0;
    }

    public int printImage(String contents, int size, int errorLevel, Alignment alignment) {
        Map attributes = new HashMap<>();
        attributes.put("key_attributes_align", Integer.parseInt(alignmentParam(alignment)));
        Bitmap qrBitmap = super.createQrCodeBitmap(contents, size, errorLevel);
        if (qrBitmap == null) {
            return -9999;
        }
        connection.getConnectionState().getDevice().printBitmap(qrBitmap, attributes);
        connection.getConnectionState().getDevice().sendRawData(EscPosCommands.LINE_FEED);
        return 0;
    }

    public int printBitmap(Bitmap bitmap, Alignment alignment) {
        Map attributes = new HashMap<>();
        attributes.put("key_attributes_align", Integer.parseInt(alignmentParam(alignment)));
        connection.getConnectionState().getDevice().printBitmap(bitmap, attributes);
        return 0;
    }

    public int printImageFile(String filePath, Alignment alignment) {
        Map attributes = new HashMap<>();
        attributes.put("key_attributes_align", Integer.parseInt(alignmentParam(alignment)));
        // The path is resolved under external storage; anything that is not a regular file returns
        // -9999.
        File imageFile = new File(Environment.getExternalStorageDirectory(), filePath);
        if (!imageFile.isFile()) {
            return -9999;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(imageFile.getPath());
        connection.getConnectionState().getDevice().printBitmap(bitmap, attributes);
        return 0;
    }

    /**
     * Type 1 reports the cash box: 2 when the file holds a nonzero value or cannot be read, 1 when
     * it holds 0. Type 3 reports device readiness as 5 (ready) or 7. Any other type returns -126.
     */
    public int getStatus(int statusType) {
        if (statusType == 1) {
            int status = readCashBoxState();
            return status != 0 ? 2 : 1;
        } else if (statusType == 3) {
            return connection.getConnectionState().getDevice().isReady() ? 5 : 7;
        } else {
            return -126;
        }
    }

    public String alignmentParam(Alignment alignment) {
        int value;
        // The default label comes first but still only catches values not matched by CENTER or
        // RIGHT, so LEFT maps to 1.
        switch (alignment) {
            default:
                value = 1;
                break;
            case CENTER:
                value = 0;
                break;
            case RIGHT:
                value = 2;
                break;
        }
        return String.valueOf(value);
    }
}
