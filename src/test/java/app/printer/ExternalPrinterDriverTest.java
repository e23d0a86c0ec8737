package app.printer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.altania.e1.Comunicacao.ConnectionManager;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import gertec.Alignment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBuild;

/** The EP5855 printer (type 5, native library stand-in, ISO-8859-15). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExternalPrinterDriverTest {
    static final Charset LATIN9 = Charset.forName("ISO-8859-15");

    @Test
    public void printsCodesImagesAndStatus() throws Exception {
        Standin device = new Standin("ep5855.bin");
        ShadowBuild.setModel("EP5855");
        ConnectionManager connection = new ConnectionManager();
        assertEquals(0, connection.openConnection(RuntimeEnvironment.getApplication(), 5, "", "", 0));
        ExternalPrinterDriver printer = new ExternalPrinterDriver(connection, new PrinterHelper(connection, LATIN9));

        // ESC @ on open, then ESC R 's' before each line
        assertEquals("\u001b@", device.next(LATIN9));
        assertEquals(7, printer.printLine("preço €"));
        assertEquals("\u001bRspreço €", device.next(LATIN9));

        // a native barcode: the printer's defaults, the alignment, HRI below (2), then GS k type data NUL
        assertEquals(0, printer.printBarcode(2, "7891234567895", 80, 2, 2, Alignment.CENTER));
        assertTrue(device.next(StandardCharsets.ISO_8859_1).endsWith("\u001ba\u0000\u001ba\u0001\u001dH\u0002\u001dk\u00027891234567895\u0000"));
        // CODE128 with data after its code set goes out as an image
        assertEquals(0, printer.printBarcode(8, "{C12345678", 80, 3, 1, Alignment.LEFT));
        assertEquals("12345678", Standin.readRaster(device.next()));

        assertEquals(0, printer.printImage("EP5855 QR", 4, 51, Alignment.CENTER));
        byte[] qr = device.next();
        assertEquals("EP5855 QR", Standin.readRaster(qr));
        assertEquals('\n', qr[qr.length - 1]);
        assertEquals(-9999, printer.printImageFile("missing.png", Alignment.LEFT));

        // only type 3: the printer reports paper (1), which is 5
        assertEquals(5, printer.getStatus(3));
        assertEquals(-126, printer.getStatus(1));
    }
}
