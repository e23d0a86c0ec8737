package app.printer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.os.Looper;

import br.com.zendenex.autoatendimento.MainActivity;
import br.com.zendenex.autoatendimento.reactnative.Modules;

import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.JavaOnlyMap;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.UsbPrinterShadow;

/** Connect USB through Modules: the printer of the model named opens once permission is granted. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = UsbPrinterShadow.class)
public class PrinterCommandsUsbTest {
  @Rule public TemporaryFolder standin = new TemporaryFolder();

  @Test
  public void usbPrinterPrintsOncePermissionIsGranted() throws Exception {
    System.setProperty("standin.dir", standin.getRoot().getPath());
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    Modules modules = (Modules) ((ReactApplication) activity.getApplication()).getReactNativeHost()
        .getReactInstanceManager().getNativeModule("Modules");
    UsbDevice device = UsbPrinterShadow.attach(activity, 0x04b8, 0x0e03);

    modules.sendOptionsClassPrinter(JavaOnlyMap.of("typePrinter", "connectionPrinterExternUsb", "modelo", "TM-T20"));
    activity.sendBroadcast(new Intent("com.altania.e1.USB_PERMISSION").putExtra("device", device).putExtra("permission", true));
    shadowOf(Looper.getMainLooper()).idle();
    modules.sendOptionsClassPrinter(JavaOnlyMap.of("typePrinter", "printerText", "dados", "USB", "posicao", "0", "stilo", "0", "tamanho", "0"));

    // The code table of the model (16) is selected as the connection opens, then the text.
    String received = new String(Files.readAllBytes(new File(standin.getRoot(), "usb-printer.bin").toPath()), StandardCharsets.ISO_8859_1);
    assertEquals("\u001Bt\u0010\u001Ba\u0000\u001B!\u0000\u001D!\u0000USB\u001BE\u0000\u001B!\u0000\u001D!\u0000", received);
  }
}
