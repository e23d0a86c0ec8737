package app.printer;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.altania.e1.Comunicacao.ConnectionManager;
import com.facebook.react.bridge.ReadableMap;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import app.message.CfeReader;
import app.message.NfceXmlReader;
import device.DeviceDetector;
import gertec.Alignment;
import models.PrinterModels;
import printer.EscPosCommands;
import printer.PrintUtils;

/**
 * Printer calls of Modules.sendOptionsClassPrinter. One ConnectionManager serves the whole
 * process, and the driver of the connected printer is kept until stop. Options arrive as strings
 * (numbers too). Each call returns the library's code: 0 or a count on success, negative on
 * failure, -4 when nothing is connected.
 */
public class PrinterCommands {
    private static Activity activity;
    private static final ConnectionManager connection = new ConnectionManager();
    private static PrinterHelper printerHelper;
    private static ReceiptPrinter driver;

    public PrinterCommands(Activity activity) {
        PrinterCommands.activity = activity;
    }

    /**
     * Opens the printer built into the device; ConnectionManager picks it by the device name, so
     * the type asked for is any coupled one. The driver follows the type that was opened; the
     * iMin models (type 7) differ in code and font commands.
     */
    public static int connectInternal() {
        int result = connection.openConnection(activity, 5, "", "", 0);
        if (result != 0) {
            return result;
        }
        EscPosCommands.resetFont();
        switch (ConnectionManager.getConnectionType()) {
            case 5:
                printerHelper = new PrinterHelper(connection, Charset.forName("ISO-8859-15"));
                driver = new ExternalPrinterDriver(connection, printerHelper);
                break;
            case 6:
                printerHelper = new PrinterHelper(connection, Charset.forName("CP860"));
                driver = new CashDrawerPrinterDriver(connection, printerHelper);
                break;
            case 7:
                int modelCode = PrintUtils.findModelByName(DeviceDetector.getDeviceName()).modelCode;
                EscPosCommands.applyModelFont(modelCode);
                printerHelper = new PrinterHelper(connection, Charset.forName("cp850"));
                driver = new PosPrinterDriver(modelCode, connection, printerHelper);
                break;
        }
        return result;
    }

    /**
     * Plain TCP to "conexao":"parametro" (host and port). "modelo" must name a printer model,
     * else -3 and nothing is opened.
     */
    public static int connectExternalIp(ReadableMap options) {
        PrinterModels.PrinterModel model = PrintUtils.findModelByName(options.getString("modelo"));
        if (model == null) {
            return -3;
        }
        int result = connection.openConnection(activity, 3, "", options.getString("conexao"),
                Integer.parseInt(options.getString("parametro")));
        if (result == 0) {
            useExternalPrinter(model.modelCode);
        }
        return result;
    }

    /**
     * USB printer of model "modelo". 0 means permission was asked; the connection opens when it is
     * granted.
     */
    public static int connectExternalUsb(ReadableMap options) {
        String modelName = options.getString("modelo");
        int result = connection.openConnection(activity, 1, modelName, "", 0);
        if (result == 0) {
            useExternalPrinter(PrintUtils.findModelByName(modelName).modelCode);
        }
        return result;
    }

    /**
     * An external printer has no driver class: a ReceiptPrinter of its model whose lines go
     * straight to the connection.
     */
    private static void useExternalPrinter(int modelCode) {
        EscPosCommands.resetFont();
        EscPosCommands.applyModelFont(modelCode);
        printerHelper = new PrinterHelper(connection, StandardCharsets.ISO_8859_1);
        driver = new ReceiptPrinter(modelCode, connection, printerHelper);
        driver.setSink(line -> connection.readData(line.getBytes(StandardCharsets.ISO_8859_1)));
    }

    public static int printTefReceipt(ReadableMap options) {
        if (driver == null) {
            return -4;
        }
        int result = printerHelper.printText(options.getString("dados"), 0, 1, 0);
        printerHelper.feed(PrinterHelper.COUPON_END_FEED);
        return result;
    }

    public static int printText(ReadableMap options) {
        if (driver == null) {
            return -4;
        }
        return printerHelper.printText(options.getString("dados"),
                Integer.parseInt(options.getString("posicao")),
                Integer.parseInt(options.getString("stilo")),
                Integer.parseInt(options.getString("tamanho")));
    }

    /**
     * "tipo" 0 UPC-A, 1 UPC-E, 2 EAN-13, 3 EAN-8, 4 CODE39, 5 ITF, 6 CODABAR, 7 CODE93, 8 CODE128.
     * Built-in printers go through their drivers (an image; the EP5855 its own barcode command);
     * external ones get GS k.
     */
    public static int printBarCode(ReadableMap options) {
        if (driver == null) {
            return -4;
        }
        int type = Integer.parseInt(options.getString("tipo"));
        String data = options.getString("dados");
        int height = Integer.parseInt(options.getString("altura"));
        int width = Integer.parseInt(options.getString("largura"));
        int hri = Integer.parseInt(options.getString("hri"));
        int position = Integer.parseInt(options.getString("posicao"));
        if (driver instanceof PosPrinterDriver) {
            return ((PosPrinterDriver) driver).printBarcode(type, data, height, width, hri);
        } else if (driver instanceof CashDrawerPrinterDriver) {
            return ((CashDrawerPrinterDriver) driver).printBarcode(type, data, height, width, hri, Alignment.values()[position]);
        } else if (driver instanceof ExternalPrinterDriver) {
            return ((ExternalPrinterDriver) driver).printBarcode(type, data, height, width, hri, Alignment.values()[position]);
        }
        printerHelper.setAlignment(position);
        return printerHelper.printBarcode(type, data, height, width, hri);
    }

    /**
     * "nivelCorrecao" 1 to 4 is L, M, Q, H. Built-in printers draw the code as an image, centered
     * on the MiniPDV and the EP5855.
     */
    public static int printQrCode(ReadableMap options) {
        if (driver == null) {
            return -4;
        }
        String data = options.getString("dados");
        int size = Integer.parseInt(options.getString("tamanho"));
        int level = Integer.parseInt(options.getString("nivelCorrecao"));
        if (driver instanceof PosPrinterDriver) {
            return ((PosPrinterDriver) driver).printImage(data, size, level + 47);
        } else if (driver instanceof CashDrawerPrinterDriver) {
            return ((CashDrawerPrinterDriver) driver).printImage(data, size, level + 47, Alignment.CENTER);
        } else if (driver instanceof ExternalPrinterDriver) {
            return ((ExternalPrinterDriver) driver).printImage(data, size, level + 47, Alignment.CENTER);
        }
        return printerHelper.printQrCode(data, size, level);
    }

    /**
     * "base64" image, centered on the MiniPDV and the EP5855. Only built-in printers take bitmaps:
     * an external printer gives -2.
     */
    public static int printImage(ReadableMap options) {
        if (driver == null) {
            return -4;
        }
        byte[] image = PrintUtils.decodeBase64(options.getString("base64"));
        Bitmap bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
        if (driver instanceof PosPrinterDriver) {
            return ((PosPrinterDriver) driver).printBitmap(bitmap);
        } else if (driver instanceof CashDrawerPrinterDriver) {
            return ((CashDrawerPrinterDriver) driver).printBitmap(bitmap, Alignment.CENTER);
        } else if (driver instanceof ExternalPrinterDriver) {
            return ((ExternalPrinterDriver) driver).printBitmap(bitmap, Alignment.CENTER);
        }
        return -2;
    }

    /**
     * "dados" is the XML, "path=..." or "base64=...". A contingency NFC-e (tpEmis other than 1)
     * prints in two copies, one for the consumer and one for the establishment.
     */
    public static int printNfce(ReadableMap options) {
        if (driver == null) {
            return -4;
        }
        NfceXmlReader nfce;
        try {
            nfce = new NfceXmlReader(NfceXmlReader.decodeInput(options.getString("dados")).getBytes());
        } catch (Exception e) {
            e.printStackTrace();
            return -9999;
        }
        nfce.parseDocument();
        int copies = nfce.getTipoEmissao().equals("1") ? 1 : 2;
        int indexCsc = Integer.parseInt(options.getString("indexcsc"));
        int flags = Integer.parseInt(options.getString("parametro"));
        int result = 0;
        for (int i = 0; i < copies; i++) {
            result = driver.printCoupon(nfce, indexCsc, options.getString("csc"), copies, flags);
        }
        return result;
    }

    public static int printSat(ReadableMap options) {
        if (driver == null) {
            return -4;
        }
        String xml;
        try {
            xml = CfeReader.parseCfeData(options.getString("dados"));
        } catch (Exception e) {
            e.printStackTrace();
            return -9999;
        }
        return driver.printSatXml(xml, Integer.parseInt(options.getString("parametro")));
    }

    public static int jumpLine(ReadableMap options) {
        if (driver == null) {
            return -4;
        }
        return printerHelper.feed(Integer.parseInt(options.getString("linhas")));
    }

    public static int cutPaper(ReadableMap options) {
        if (driver == null) {
            return -4;
        }
        printerHelper.feed(Integer.parseInt(options.getString("avanco")));
        return connection.readData(EscPosCommands.CUT_FULL);
    }

    /**
     * Paper status: 5 paper present, 7 none or not ready; the iMin terminals answer 6 at paper end,
     * the M2 models -401. External printers answer no status query: -126.
     */
    public static int getStatus() {
        if (ConnectionManager.getConnectionType() == 0 || driver == null) {
            return -4;
        }
        if (driver instanceof PosPrinterDriver) {
            return ((PosPrinterDriver) driver).checkPaperStatus(3);
        } else if (driver instanceof CashDrawerPrinterDriver) {
            return ((CashDrawerPrinterDriver) driver).getStatus(3);
        } else if (driver instanceof ExternalPrinterDriver) {
            return ((ExternalPrinterDriver) driver).getStatus(3);
        }
        return -126;
    }

    public static int stop() {
        driver = null;
        printerHelper = null;
        return connection.closeConnection();
    }
}
