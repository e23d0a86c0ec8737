/*
 * Stand-in for the iMin printer SDK's print settings (the printer built into iMin terminals, type 7).
 * USB goes through the project's own usb.printer.UsbPrinter (a device attached with
 * standin.UsbPrinterShadow); SPI goes to the spi.SpiPrinter stand-in.
 */
package settings;

import android.content.Context;
import android.graphics.Bitmap;

import app.print.trans.TransManager;
import bean.PrintBean;
import callback.PrintCallback;
import image.BitmapUtils;
import spi.SpiPrinter;
import usb.printer.BasePrinter;
import usb.printer.UsbPrinter;

public class PrintSettings {

    public enum ConnectType {
        USB(0), BLUETOOTH(1), SPI(2), SERIAL(3);

        private final int value;

        ConnectType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private static PrintSettings instance;
    private static UsbPrinter usbPrinter;

    public static int connectType = -1;
    public static int printerType = 0;
    public static int logMode = 0;
    public static boolean transPrint = false;
    public static boolean commitTransPrint = false;

    private final Context context;

    private PrintSettings(Context context) {
        this.context = context;
    }

    public static synchronized PrintSettings getInstance(Context context) {
        if (instance == null) {
            instance = new PrintSettings(context.getApplicationContext());
        }
        return instance;
    }

    public void reset() {
        connectType = -1;
    }

    public void setTransport(ConnectType type) {
        connectType = type.getValue();
        if (type == ConnectType.USB) {
            if (usbPrinter == null) {
                usbPrinter = new UsbPrinter(context);
            }
            usbPrinter.initPrinter();
        }
    }

    public void sendRawData(byte[] data) {
        if (transPrint) {
            PrintBean bean = new PrintBean();
            bean.setData(data);
            bean.setAlign(-1);
            TransManager.getInstance().pendingQueue.offer(bean);
        } else if (connectType == ConnectType.USB.getValue() && usbPrinter != null) {
            usbPrinter.write(data, data.length);
        } else if (connectType == ConnectType.SPI.getValue()) {
            SpiPrinter.getInstance().send(data);
        }
    }

    public void printBitmap(Bitmap bitmap) {
        if (transPrint) {
            PrintBean bean = new PrintBean();
            bean.setType(26);
            bean.setBitmap(bitmap);
            bean.setAlign(0);
            TransManager.getInstance().pendingQueue.offer(bean);
        } else {
            sendRawData(BitmapUtils.toRasterData(BitmapUtils.toPixels(bitmap), bitmap.getWidth(), bitmap.getHeight()));
        }
    }

    public int getStatus(ConnectType type) {
        if (type == ConnectType.USB && usbPrinter != null) {
            return usbPrinter.getStatus();
        }
        return -1;
    }

    public void printTrans(PrintCallback callback, boolean flag) {
        TransManager.getInstance().handleTrans(callback, flag);
    }

    public static int getPaperWidth() {
        return 384;
    }

    public static UsbPrinter getUsbPrinter() {
        return usbPrinter;
    }

    /**
     * The printer of the transport in use.
     */
    public static BasePrinter getPrinter(int type) {
        return connectType == ConnectType.SPI.getValue() ? SpiPrinter.getInstance() : usbPrinter;
    }

    public static void checkBluetooth() {
        // no Bluetooth printer in this stand-in
    }
}
