/*
 * Drives a printer reached through the ConnectionManager's device helper. Text is sent as cp850
 * bytes through the sink set in the constructor, and graphics go out as bitmaps with no alignment
 * setting. checkPaperStatus turns the device's USB status into this driver's codes.
 */
package app.printer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;

import com.altania.e1.Comunicacao.ConnectionManager;
import printer.EscPosCommands;
import settings.PrintSettings;

public class PosPrinterDriver extends ReceiptPrinter {
    public PosPrinterDriver(int id, ConnectionManager connection, PrinterHelper settings) {
        super(id, connection, settings);
        super.setSink(new ReceiptPrinter.LineSink() {
            @Override
            public int print(String line) {
                return PosPrinterDriver.this.printLine(line);
            }
        });
    }

    /**
     * If encoding fails the exception is swallowed and an empty array is sent.
     */
    public int printLine(String text) {
        byte[] out = new byte[0];
        try {
            out = text.getBytes("cp850");
        } catch (Exception e) {
        }
        return connection.readData(out);
    }

    public int printBarcode(int barcodeType, String barcode, int height, int width, int hri) {
        Bitmap barcodeImage = super.createBarcode(barcodeType, barcode, height, width);
        if (barcodeImage == null) {
            return -9999;
        }
        connection.getDeviceHelper().getDevice().printBitmap(barcodeImage);
        // A line feed follows barcode and QR images but not the bitmap or file methods.
        connection.getDeviceHelper().getDevice().sendRawData(EscPosCommands.LINE_FEED);
        return 0;
    }

    public int printImage(String contents, int size, int errorLevel) {
        Bitmap qrBitmap = super.createQrCodeBitmap(contents, size, errorLevel);
        if (qrBitmap == null) {
            return -9999;
        }
        connection.getDeviceHelper().getDevice().printBitmap(qrBitmap);
        connection.getDeviceHelper().getDevice().sendRawData(EscPosCommands.LINE_FEED);
        return 0;
    }

    public int printBitmap(Bitmap bitmap) {
        connection.getDeviceHelper().getDevice().printBitmap(bitmap);
        return 0;
    }

    public int printImageFile(String filePath) {
        // The path is relative to external storage; a missing path or a directory returns -9999.
        File imageFile = new File(Environment.getExternalStorageDirectory(), filePath);
        if (!imageFile.isFile()) {
            return -9999;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(imageFile.getPath());
        connection.getDeviceHelper().getDevice().printBitmap(bitmap);
        return 0;
    }

    /**
     * Models 17 and 18 get -401, and only types 2 and 3 are accepted, with model 15 refused type
     * 2. Type 2 gives 3 when the USB status is 3, else 4. Type 3 gives 5 for status 0, 6 for 8,
     * and 7 otherwise.
     */
    public int checkPaperStatus(int statusType) {
        int printerType = this.model;
        if (printerType == 17 || printerType == 18) {
            return -401;
        }
        if (statusType != 2 && statusType != 3) {
            return -126;
        }
        if (printerType == 15 && statusType == 2) {
            return -126;
        }
        int status = connection.getDeviceHelper().getDevice().getStatus(PrintSettings.ConnectType.USB);
        if (statusType == 2) {
            return status != 3 ? 4 : 3;
        }
        if (status != 0) {
            return status != 8 ? 7 : 6;
        }
        return 5;
    }
}
