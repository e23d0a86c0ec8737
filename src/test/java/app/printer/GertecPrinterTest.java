/*
 * Drives Modules.sendOptionsClassPrinterGertec through the React Native host of a running
 * MainActivity and checks what GertecPrinterService writes into the gertec folder under the
 * standin.dir root: one PNG per printed bitmap, numbered in call order, plus a cuts.txt log.
 * Binding is deferred so that the first text call is made while the service is still unconnected.
 * That call must wait and then print once the main looper runs. The text is checked by width and
 * by where its pixels fall, the image by size and colour, and the cut by its logged mode.
 */
package app.printer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.util.Base64;

import br.com.zendenex.autoatendimento.MainActivity;
import br.com.zendenex.autoatendimento.reactnative.Modules;

import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.JavaOnlyMap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import standin.GertecPrinterService;

/** Modules.sendOptionsClassPrinterGertec: text and image reach the printer service as bitmaps, and the cut. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GertecPrinterTest {
  @Rule public TemporaryFolder standin = new TemporaryFolder();

  private static Bitmap decode(File png) throws Exception {
    byte[] bytes = Files.readAllBytes(png.toPath());
    return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
  }

  @Test
  public void textImageAndCut() throws Exception {
    // Points the service's output at the rule's fresh temporary root, so the numbering starts at
    // bitmap-1 on every run.
    System.setProperty("standin.dir", standin.getRoot().getPath());
    Application app = RuntimeEnvironment.getApplication();
    GertecPrinterService.register(app);
    // As on a device, the service connects after bindService returns.
    shadowOf(app).setBindServiceCallsOnServiceConnectedDirectly(false);
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    Modules modules = (Modules) ((ReactApplication) app).getReactNativeHost()
        .getReactInstanceManager().getNativeModule("Modules");
    File folder = new File(standin.getRoot(), "gertec");

    // A call made before the connection is printed once the service connects.
    modules.sendOptionsClassPrinterGertec(JavaOnlyMap.of("typePrinter", "printerText", "dados", "Olá", "tamanho", "24", "posicao", "2"));
    // Nothing is written yet: the call is held until the connection arrives.
    assertFalse(new File(folder, "bitmap-1.png").exists());
    // Idling the main looper delivers onServiceConnected, which prints the held text.
    shadowOf(Looper.getMainLooper()).idle();

    Bitmap text = decode(new File(folder, "bitmap-1.png"));
    // The text bitmap spans the full 384 pixels, so splitting it at 192 below tells the left half
    // from the right.
    assertEquals(384, text.getWidth());
    // Black text, placed right: nothing drawn on the left half.
    int left = 0;
    int right = 0;
    // Only exact Color.BLACK pixels are counted, so grey anti-aliased edges add to neither side.
    for (int y = 0; y < text.getHeight(); y++) {
      for (int x = 0; x < text.getWidth(); x++) {
        if (text.getPixel(x, y) == Color.BLACK) {
          if (x < 192) {
            left++;
          } else {
            right++;
          }
        }
      }
    }
    // One black pixel at x below 192 would mean the text reached into the left half.
    assertEquals(0, left);
    assertTrue(right > 0);

    // A solid red image of 30 by 10 pixels is encoded as PNG, which is lossless, so the printed
    // pixel can be compared exactly.
    Bitmap image = Bitmap.createBitmap(30, 10, Bitmap.Config.ARGB_8888);
    image.eraseColor(Color.RED);
    ByteArrayOutputStream png = new ByteArrayOutputStream();
    image.compress(Bitmap.CompressFormat.PNG, 100, png);
    // Base64.DEFAULT wraps its output in lines, so this also shows that wrapped base64 is decoded.
    modules.sendOptionsClassPrinterGertec(JavaOnlyMap.of("typePrinter", "printerImage", "base64", Base64.encodeToString(png.toByteArray(), Base64.DEFAULT)));
    modules.sendOptionsClassPrinterGertec(JavaOnlyMap.of("typePrinter", "cut"));

    // The service is connected by now, so no idle is needed; the image is the second numbered
    // bitmap.
    Bitmap printed = decode(new File(folder, "bitmap-2.png"));
    // The image keeps its own 30-pixel width and is not stretched to the 384 of the text.
    assertEquals(30, printed.getWidth());
    assertEquals(Color.RED, printed.getPixel(5, 5));
    // The log holds one line per cut, and this one cut is a full cut.
    assertEquals("CUTTING_MODE_FULL\n", new String(Files.readAllBytes(new File(folder, "cuts.txt").toPath())));
  }
}
