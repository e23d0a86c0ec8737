package app.printer;

import static org.junit.Assert.assertEquals;

import br.com.zendenex.autoatendimento.MainActivity;
import br.com.zendenex.autoatendimento.reactnative.Modules;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReadableMap;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

/** Connect internal on an iMin terminal: the model's code and font commands, found by the device name. */
@RunWith(RobolectricTestRunner.class)
public class PrinterCommandsIminTest {
  @Rule public TemporaryFolder standin = new TemporaryFolder();

  @Test
  public void m2TerminalUsesItsModel() throws Exception {
    System.setProperty("standin.dir", standin.getRoot().getPath());
    ShadowBuild.setModel("M2-203");
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    ReactInstanceManager manager = ((ReactApplication) activity.getApplication()).getReactNativeHost().getReactInstanceManager();
    List<String> statuses = new ArrayList<>();
    manager.setJavaScriptSide((name, data) -> statuses.add(((ReadableMap) data).getString("statusPrinter")));
    Modules modules = (Modules) manager.getNativeModule("Modules");

    modules.sendOptionsClassPrinter(JavaOnlyMap.of("typePrinter", "printerConnectInternal"));
    modules.sendOptionsClassPrinter(JavaOnlyMap.of("typePrinter", "printerCupomTEF", "dados", "TEF"));
    modules.sendOptionsClassPrinter(JavaOnlyMap.of("typePrinter", "statusPrinter"));

    // Font B is ESC M 1 on the iMin models; model 17 (M2-203) has no paper status.
    String received = new String(Files.readAllBytes(new File(standin.getRoot(), "imin-spi.bin").toPath()), StandardCharsets.ISO_8859_1);
    assertEquals("\u001Ba\u0000\u001BM\u0001\u001D!\u0000TEF\u001BE\u0000\u001BM\u0000\u001D!\u0000\n\n\n\n\n", received);
    assertEquals(List.of("-401"), statuses);
  }
}
