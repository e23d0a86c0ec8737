/*
 * Exercises the iMin terminal path in two tests. The first opens a type 7 ConnectionManager on the
 * "Swift 1" model with a USB printer attached through UsbPrinterShadow. It reads each job back
 * from usb-printer.bin: text in cp850, barcodes and QR codes as raster images, and -9999 for a
 * missing image file. It then asks for paper status with several model numbers passed to
 * PosPrinterDriver. The second test checks ReceiptPrinter.getDeviceInfo and getModel against
 * brand, model and serial set through ShadowBuild and ShadowSystemProperties.
 */
package app.printer;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.os.Build;

import com.altania.e1.Comunicacao.ConnectionManager;

import java.nio.charset.Charset;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystemProperties;
import standin.UsbPrinterShadow;

/** The printer of iMin terminals (type 7 over the USB printer stand-in, cp850), and the device answers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = UsbPrinterShadow.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PosPrinterDriverTest {
    static final Charset CP850 = Charset.forName("cp850");

    @Test
    public void printsCodesImagesAndStatusOnSwift() throws Exception {
        // Each call to device.next returns the next job written to usb-printer.bin.
        Standin device = new Standin("usb-printer.bin");
        Context context = RuntimeEnvironment.getApplication();
        UsbPrinterShadow.attach(context, 0x0519, 0x2013);
        ShadowBuild.setModel("Swift 1");
        ConnectionManager connection = new ConnectionManager();
        // Type 7 with empty address and parameters; 0 means the connection opened.
        assertEquals(0, connection.openConnection(context, 7, "", "", 0));
        PrinterHelper helper = new PrinterHelper(connection, CP850);
        // The first argument is the model number; 16, 17 and 18 below change only the status
        // answers.
        PosPrinterDriver printer = new PosPrinterDriver(15, connection, helper);

        // printLine returns 4 for "ação": four characters, and in cp850 each accented letter is
        // one byte, so four bytes too.
        assertEquals(4, printer.printLine("ação"));
        assertEquals("ação", device.next(CP850));

        assertEquals(0, printer.printBarcode(4, "ABC123", 60, 5, 0));
        byte[] out = device.next();
        // The barcode goes out as a raster image, and readRaster recovers the text it shows.
        assertEquals("ABC123", Standin.readRaster(out));
        // A line feed follows the raster.
        assertEquals('\n', out[out.length - 1]);
        assertEquals(0, printer.printImage("iMin QR", 4, 50));
        assertEquals("iMin QR", Standin.readRaster(device.next()));
        assertEquals(-9999, printer.printImageFile("missing.png"));

        // the printer answers "normal": paper present (5) and not "3" for type 2
        assertEquals(5, printer.checkPaperStatus(3));
        // With model 15, only status type 3 gives an answer (5); types 1 and 2 give -126.
        assertEquals(-126, printer.checkPaperStatus(2));
        assertEquals(-126, printer.checkPaperStatus(1));
        assertEquals(4, new PosPrinterDriver(16, connection, helper).checkPaperStatus(2));
        // Models 17 and 18 answer -401 for both type 3 and type 2.
        assertEquals(-401, new PosPrinterDriver(17, connection, helper).checkPaperStatus(3));
        assertEquals(-401, new PosPrinterDriver(18, connection, helper).checkPaperStatus(2));
    }

    @Test
    public void answersDeviceInformation() {
        // The Build values are read at each call, so changing the model below changes the answers
        // of this same instance.
        ReceiptPrinter printer = new ReceiptPrinter();
        ShadowBuild.setBrand("iMin");
        ShadowBuild.setModel("MS1-11");
        ShadowSystemProperties.override("ro.serialno", "IMIN0001");
        // With brand iMin, the serial comes from the ro.serialno property.
        assertEquals("IMIN0001", printer.getDeviceInfo(1));
        // the family is classified from the raw model name
        assertEquals("INVALID", printer.getDeviceInfo(2));
        assertEquals("Swift 1", printer.getDeviceInfo(3));
        assertEquals("Swift 1", printer.getModel());
        assertEquals(Build.DISPLAY, printer.getDeviceInfo(4));
        // An unknown info number is answered with "-402" as text.
        assertEquals("-402", printer.getDeviceInfo(5));

        ShadowBuild.setBrand("Other");
        ShadowBuild.setModel("D4-503");
        // For other brands, the serial falls back to Build.SERIAL.
        assertEquals(Build.SERIAL, printer.getDeviceInfo(1));
        assertEquals("PDVANDROID", printer.getDeviceInfo(2));
        // Outside iMin, getModel returns the raw model name unchanged.
        assertEquals("D4-503", printer.getModel());
        ShadowBuild.setModel("EP5855");
        assertEquals("POSANDROID", printer.getDeviceInfo(2));
        ShadowBuild.setModel("M2-Pro");
        // The family comes from the model name alone: D4-503 gives PDVANDROID, EP5855 gives
        // POSANDROID, and M2-Pro gives SMARTERMINAL.
        assertEquals("SMARTERMINAL", printer.getDeviceInfo(2));
    }
}
