/*
 * Starts MainActivity under Robolectric before each test, takes the React instance manager from
 * the application, replaces its JavaScript side with a listener that records each event's name and
 * "result" string, and looks up the native module registered as "Modules". Each test then calls
 * one module method as JavaScript would and checks its visible effect: window flags, overlays and
 * lock task for kiosk mode, decoded PNG sizes and pixels for receipts, started intents and the
 * events sent back for payment apps, a state file for the scanner, and toasts for permission
 * answers. Native graphics mode gives decoded bitmaps real pixels.
 */
package br.com.zendenex.autoatendimento;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;

import br.com.zendenex.autoatendimento.reactnative.Modules;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReadableMap;
import com.sha1lib.Sha1Module;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

/** The JavaScript calls on Modules (and the answers MainActivity takes), through the app as it starts. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ModulesTest {
  /**
   * The three system UI bits kiosk mode sets; the tests mask with them so other visibility bits
   * never affect the result.
   */
  private static final int KIOSK_FLAGS = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
      | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

  /**
   * The scanner test points standin.dir at this folder, which JUnit creates before and removes
   * after each test.
   */
  @Rule public TemporaryFolder standin = new TemporaryFolder();

  private ActivityController<MainActivity> controller;
  private MainActivity activity;
  private ReactInstanceManager manager;
  private Modules modules;
  private final List<String> eventNames = new ArrayList<>();
  private final List<String> eventResults = new ArrayList<>();

  @Before
  public void startApp() {
    controller = Robolectric.buildActivity(MainActivity.class).setup();
    activity = controller.get();
    manager = ((ReactApplication) activity.getApplication()).getReactNativeHost().getReactInstanceManager();
    // Every event sent toward JavaScript lands here; the listener expects the payload to be a
    // ReadableMap carrying a "result" string.
    manager.setJavaScriptSide((name, data) -> {
      eventNames.add(name);
      eventResults.add(((ReadableMap) data).getString("result"));
    });
    modules = (Modules) manager.getNativeModule("Modules");
  }

  private static void idle() {
    // Runs the queued main-looper work, so anything a module call posted takes effect before the
    // assertions.
    shadowOf(Looper.getMainLooper()).idle();
  }

  private int systemUi() {
    return activity.getWindow().getDecorView().getSystemUiVisibility();
  }

  /**
   * Keeps only views added to the window manager with the application overlay type, the kind kiosk
   * mode puts over the screen.
   */
  private List<View> overlays() {
    List<View> overlays = new ArrayList<>();
    ShadowWindowManagerImpl windowManager = Shadow.extract(activity.getApplication().getSystemService(Context.WINDOW_SERVICE));
    for (View view : windowManager.getViews()) {
      if (((WindowManager.LayoutParams) view.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY) {
        overlays.add(view);
      }
    }
    return overlays;
  }

  @Test
  public void kioskModeHoldsTheScreenUntilTurnedOff() {
    modules.setKioskMode(JavaOnlyMap.of("active", true));
    // The module's work is posted, so flags, overlay and lock task are only checked after the
    // looper has run it.
    idle();
    assertEquals(KIOSK_FLAGS, systemUi() & KIOSK_FLAGS);
    assertEquals(1, overlays().size());
    assertTrue(shadowOf(activity).isLockTask());

    // The bars come back (a swipe): a back press or a focus loss hides them again, and back does not leave.
    activity.getWindow().getDecorView().setSystemUiVisibility(0);
    // Clearing the visibility first shows that the back press puts the flags back itself, and the
    // activity stays open.
    activity.onBackPressed();
    idle();
    assertEquals(KIOSK_FLAGS, systemUi() & KIOSK_FLAGS);
    assertFalse(activity.isFinishing());
    activity.getWindow().getDecorView().setSystemUiVisibility(0);
    activity.onWindowFocusChanged(false);
    idle();
    assertEquals(KIOSK_FLAGS, systemUi() & KIOSK_FLAGS);

    // Without the "active" key nothing changes.
    modules.setKioskMode(JavaOnlyMap.of());
    idle();
    assertTrue(shadowOf(activity).isLockTask());

    // Turning kiosk mode off clears the three flags, removes the overlay and leaves lock task.
    modules.setKioskMode(JavaOnlyMap.of("active", false));
    idle();
    assertEquals(0, systemUi() & KIOSK_FLAGS);
    assertEquals(0, overlays().size());
    assertFalse(shadowOf(activity).isLockTask());
    // Flags set from outside are cleared again by a focus loss once kiosk mode is off, so the test
    // sets them first to see that happen.
    activity.getWindow().getDecorView().setSystemUiVisibility(KIOSK_FLAGS);
    activity.onWindowFocusChanged(false);
    idle();
    assertEquals(0, systemUi() & KIOSK_FLAGS);
  }

  /**
   * Builds an order in the shape generatePrintBase64 reads: tamanhoBobina picks the paper (1 gives
   * 580 pixels wide, 0 gives 435), OnlyPassword prints only the password part, and senhas holds
   * the password and order number that the barcode encodes. The first product has a note and the
   * second is an add-on.
   */
  private static JavaOnlyMap order(int tamanhoBobina, boolean onlyPassword, String senha, String comanda) {
    return JavaOnlyMap.of(
        "tamanhoBobina", tamanhoBobina,
        "OnlyPassword", onlyPassword,
        "header", JavaOnlyMap.of("Nome", "Lanchonete\nCentro", "Cnpj", "12.345.678/0001-90", "Ie", "123456789",
            "Telefone", "(11) 5555-0000", "Endereco", "Rua A, 10\nSao Paulo - SP"),
        "produtos", JavaOnlyArray.of(
            JavaOnlyMap.of("Descricao", "X-Burger", "Quantidade", "1", "Total", "20,00", "Observacoes", "sem cebola", "IsAdicional", false),
            JavaOnlyMap.of("Descricao", "Bacon", "Quantidade", "1", "Total", "3,00", "Observacoes", "", "IsAdicional", true),
            JavaOnlyMap.of("Descricao", "Suco", "Quantidade", "2", "Total", "12,00", "Observacoes", "", "IsAdicional", false)),
        "formaPagamento", JavaOnlyMap.of("Total", "35,00"),
        "senhas", JavaOnlyMap.of("Senha", senha, "Comanda", comanda));
  }

  /**
   * Base64 text to PNG bytes to Bitmap; decodeByteArray returns null for bytes that are not an
   * image, which would make the later size checks throw.
   */
  private static Bitmap decode(String base64) {
    byte[] png = Base64.decode(base64, Base64.DEFAULT);
    return BitmapFactory.decodeByteArray(png, 0, png.length);
  }

  /** The longest run of black pixels down one column: a barcode bar is 70 tall, text far less. */
  private static int longestBar(Bitmap bitmap) {
    int longest = 0;
    for (int x = 0; x < bitmap.getWidth(); x++) {
      int run = 0;
      for (int y = 0; y < bitmap.getHeight(); y++) {
        // Only exact opaque black extends a run, so anti-aliased grey edges of text break it.
        run = bitmap.getPixel(x, y) == 0xff000000 ? run + 1 : 0;
        longest = Math.max(longest, run);
      }
    }
    return longest;
  }

  @Test
  public void receiptImagesFollowPaperAndContent() {
    // 3 products, 1 note on a main item: 4 rows of 25 above the fixed part (625 wide, 700 narrow).
    Bitmap wide = decode(modules.generatePrintBase64(order(1, false, "42", "7")));
    assertEquals(580, wide.getWidth());
    assertEquals(725, wide.getHeight());
    assertEquals(70, longestBar(wide));
    // The quantity column ends at x 430 on wide paper (318 on narrow).
    int qtd = 0;
    // Counts non-white pixels in x 400 to 430 and y 280 to 404, the area of the quantity column on
    // wide paper.
    for (int x = 400; x < 431; x++) {
      for (int y = 280; y < 405; y++) {
        qtd += wide.getPixel(x, y) != 0xffffffff ? 1 : 0;
      }
    }
    assertTrue(qtd > 0);

    // An empty password with order number 7 still yields a 70-pixel barcode, so one of the two
    // values is enough.
    Bitmap narrow = decode(modules.generatePrintBase64(order(0, false, "", "7")));
    assertEquals(435, narrow.getWidth());
    assertEquals(800, narrow.getHeight());
    assertEquals(70, longestBar(narrow));

    Bitmap password = decode(modules.generatePrintBase64(order(1, true, "42", "")));
    assertEquals(580, password.getWidth());
    // The password-only image keeps a fixed height of 325 whatever the products.
    assertEquals(325, password.getHeight());
    assertEquals(70, longestBar(password));

    // Notes on add-ons take a row each too, so the barcode still fits.
    JavaOnlyMap addOn = JavaOnlyMap.of("Descricao", "Bacon", "Quantidade", "1", "Total", "3,00", "Observacoes", "extra", "IsAdicional", true);
    ReadableMap base = order(1, false, "42", "7");
    Bitmap addOns = decode(modules.generatePrintBase64(JavaOnlyMap.of("tamanhoBobina", 1, "OnlyPassword", false,
        "header", base.getMap("header"), "produtos", JavaOnlyArray.of(addOn, addOn, addOn),
        "formaPagamento", base.getMap("formaPagamento"), "senhas", base.getMap("senhas"))));
    // Three add-ons, each with a note: 3 item rows plus 3 note rows give 6 rows of 25 over the
    // fixed 625.
    assertEquals(6 * 25 + 625, addOns.getHeight());
    assertEquals(70, longestBar(addOns));

    // Neither password nor order number: nothing to encode, and only WriterException is caught.
    assertThrows(IllegalArgumentException.class, () -> modules.generatePrintBase64(order(1, true, "", "")));

    // The voucher reads lower-case keys, unlike the receipt; its height is 250 plus 25 per row,
    // here 2 products plus the one note, so 325 on narrow paper.
    Bitmap voucher = decode(modules.generatePrintValeProduto(JavaOnlyMap.of(
        "tamanhoBobina", 0,
        "numero", "1234",
        "produtos", JavaOnlyArray.of(
            JavaOnlyMap.of("descricao", "X-Burger", "isAdicional", false, "obs", "sem cebola"),
            JavaOnlyMap.of("descricao", "Bacon", "isAdicional", true, "obs", "")),
        "footer", JavaOnlyMap.of("nome", "Lanchonete", "dataEmissao", "16/12/2026 10:00"))));
    assertEquals(435, voucher.getWidth());
    assertEquals(3 * 25 + 250, voucher.getHeight());
    int dark = 0;
    for (int x = 0; x < voucher.getWidth(); x++) {
      // Row 45 crosses the title, so any non-white pixel on it means the title was drawn.
      dark += voucher.getPixel(x, 45) != 0xffffffff ? 1 : 0;
    }
    assertTrue("the title is drawn", dark > 0);
  }

  @Test
  public void paymentAppsAnswerWithResultEventsOrACancelToast() throws Exception {
    // Both payment calls share one flow and differ only in intent action, request code and event
    // name, kept in the parallel arrays below.
    List<Consumer<ReadableMap>> calls = List.of(modules::runMsiTef, modules::runAltaniaDigitalHub);
    String[] actions = {"br.com.softwareexpress.sitef.msitef.ACTIVITY_CLISITEF", "com.altania.e1.digitalhub.TEF"};
    int[] codes = {4321, 3123};
    String[] events = {"eventResultSitef", "eventResultAltaniaPay"};
    for (int i = 0; i < 2; i++) {
      eventNames.clear();
      eventResults.clear();
      // Each call starts an activity for result with its own action and request code, copying
      // modalidade and valor into string extras.
      calls.get(i).accept(JavaOnlyMap.of("modalidade", "3", "valor", "1000"));
      ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
      assertEquals(actions[i], request.intent.getAction());
      assertEquals(codes[i], request.requestCode);
      assertEquals("1000", request.intent.getStringExtra("valor"));
      assertEquals("3", request.intent.getStringExtra("modalidade"));

      // An approved answer is sent as a JSON object of the CODRESP and NSU_SITEF extras only, so
      // OTHER is left out; a cancel that carries CODRESP is still sent as an event.
      shadowOf(activity).callOnActivityResult(codes[i], Activity.RESULT_OK,
          new Intent().putExtra("CODRESP", "0").putExtra("NSU_SITEF", "000123").putExtra("OTHER", "x"));
      shadowOf(activity).callOnActivityResult(codes[i], Activity.RESULT_CANCELED, new Intent().putExtra("CODRESP", "-2"));
      assertEquals(List.of(events[i], events[i]), eventNames);
      JSONObject approved = new JSONObject(eventResults.get(0));
      assertEquals(2, approved.length());
      assertEquals("0", approved.getString("CODRESP"));
      assertEquals("000123", approved.getString("NSU_SITEF"));
      assertEquals("{\"CODRESP\":\"-2\"}", eventResults.get(1));

      ShadowToast.reset();
      // With no intent at all, cancelled or OK, no event is sent and the cancellation toast is
      // shown instead.
      shadowOf(activity).callOnActivityResult(codes[i], Activity.RESULT_CANCELED, null);
      assertEquals(2, eventNames.size());
      assertEquals("Transação cancelada!", ShadowToast.getTextOfLatestToast());
      ShadowToast.reset();
      shadowOf(activity).callOnActivityResult(codes[i], Activity.RESULT_OK, null);
      assertEquals(2, eventNames.size());
      assertEquals("Transação cancelada!", ShadowToast.getTextOfLatestToast());
    }
  }

  @Test
  public void payGoRequestsGoByIntentAndTheAnswerComesBackAsEvent() throws Exception {
    // typeOption selects operacao: "0" for a sale, "1" for a cancellation and "2" for any other
    // value, and the intent carries FLAG_ACTIVITY_NEW_TASK.
    modules.runPayGo(JavaOnlyMap.of("typeOption", "VENDA", "valorTotal", "3599"));
    Intent sale = shadowOf(activity.getApplication()).getNextStartedActivity();
    assertEquals("app.paygo.TRANSACTION", sale.getAction());
    assertEquals("0", sale.getStringExtra("operacao"));
    assertEquals("3599", sale.getStringExtra("valorTotal"));
    assertTrue((sale.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

    modules.runPayGo(JavaOnlyMap.of("typeOption", "CANCELAMENTO", "nsu", "000123", "valorTotal", "10000"));
    Intent cancellation = shadowOf(activity).getNextStartedActivity();
    assertEquals("app.paygo.TRANSACTION", cancellation.getAction());
    assertEquals("1", cancellation.getStringExtra("operacao"));
    assertEquals("000123", cancellation.getStringExtra("nsu"));
    assertEquals("10000", cancellation.getStringExtra("valorTotal"));

    modules.runPayGo(JavaOnlyMap.of("typeOption", "ADMINISTRATIVA"));
    Intent other = shadowOf(activity.getApplication()).getNextStartedActivity();
    assertEquals("2", other.getStringExtra("operacao"));
    // With no valorTotal in the map, no valorTotal extra is put on the intent.
    assertEquals(null, other.getStringExtra("valorTotal"));

    // The answer arrives as a new intent to the running activity; its extras, all three kept, go
    // to JavaScript as one JSON event.
    controller.newIntent(new Intent("app.paygo.RESPONSE")
        .putExtra("operacao", "0").putExtra("resultado", "0").putExtra("nsu", "000123"));
    assertEquals(List.of("eventResultPayGo"), eventNames);
    JSONObject result = new JSONObject(eventResults.get(0));
    assertEquals(3, result.length());
    assertEquals("000123", result.getString("nsu"));
  }

  @Test
  public void scannerTurnsOnAndOff() throws Exception {
    // Points the device code at this test's temporary folder, where it writes the scanner state to
    // scanner.txt.
    System.setProperty("standin.dir", standin.getRoot().getPath());
    File state = new File(standin.getRoot(), "scanner.txt");
    // "active" writes on and "disable" writes off; any other value leaves the file as it was.
    modules.sendOptionsClassScannerGertec(JavaOnlyMap.of("typeScanner", "active"));
    assertEquals("on", Files.readString(state.toPath()));
    modules.sendOptionsClassScannerGertec(JavaOnlyMap.of("typeScanner", "other"));
    assertEquals("on", Files.readString(state.toPath()));
    modules.sendOptionsClassScannerGertec(JavaOnlyMap.of("typeScanner", "disable"));
    assertEquals("off", Files.readString(state.toPath()));
  }

  @Test
  public void sha1ModuleResolvesTheHexDigest() {
    List<Object> resolved = new ArrayList<>();
    ((Sha1Module) manager.getNativeModule("sha1Lib")).sha1("abc", new Promise() {
      @Override
      public void resolve(Object value) {
        resolved.add(value);
      }

      @Override
      public void reject(String code, String message) {
        fail(code + ": " + message);
      }
    });
    // Resolves exactly once, with the SHA-1 digest of "abc" as upper-case hex.
    assertEquals(List.of("A9993E364706816ABA3E25717850C26C9CD0D89D"), resolved);
  }

  @Test
  public void storagePermissionAnswerShowsAToastUnlessGranted() {
    // MainActivity asks for the storage permission while starting, with the request code Modules
    // defines.
    assertEquals(Modules.REQUEST_CODE_WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestCode);
    String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    ShadowToast.reset();
    // The answers below use code 1234, not the requested one, and the denied answer still shows
    // the toast, so the handler reacts without matching the code.
    activity.onRequestPermissionsResult(1234, permissions, new int[]{PackageManager.PERMISSION_GRANTED});
    assertEquals(0, ShadowToast.shownToastCount());

    activity.onRequestPermissionsResult(1234, permissions, new int[]{PackageManager.PERMISSION_DENIED});
    assertEquals("É necessário garantir a permissão de armazenamento para a montagem da NFCe a ser enviada!",
        ShadowToast.getTextOfLatestToast());
    // A dismissed request (no answers) counts as denied.
    activity.onRequestPermissionsResult(1234, new String[0], new int[0]);
    assertEquals(2, ShadowToast.shownToastCount());
  }
}
