package app.printer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.util.Base64;

import br.com.zendenex.autoatendimento.MainActivity;
import br.com.zendenex.autoatendimento.reactnative.Modules;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReadableMap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBuild;

import standin.NetworkPrinter;

/** Modules.sendOptionsClassPrinter as the app calls it, on the network and the built-in printer stand-ins. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrinterCommandsTest {
  static final String NFCE = "<nfeProc><NFe><infNFe Id=\"NFe35200512345678000199650010000000019000000010\">"
      + "<ide><cUF>35</cUF><nNF>1</nNF><serie>1</serie><dhEmi>2020-05-20T10:20:30-03:00</dhEmi><tpEmis>9</tpEmis></ide>"
      + "<emit><CNPJ>12345678000199</CNPJ><xNome>LOJA EXEMPLO LTDA</xNome><enderEmit><xLgr>RUA A</xLgr><nro>1</nro>"
      + "<xBairro>CENTRO</xBairro><xMun>SAO PAULO</xMun><UF>SP</UF></enderEmit><IE>111111111111</IE></emit>"
      + "<det nItem=\"1\"><prod><cProd>001</cProd><cEAN>SEM GTIN</cEAN><xProd>CAFE</xProd><qCom>1.0000</qCom>"
      + "<uCom>UN</uCom><vUnCom>5.00</vUnCom><vProd>5.00</vProd></prod></det>"
      + "<total><ICMSTot><vProd>5.00</vProd><vDesc>0.00</vDesc><vFrete>0.00</vFrete><vSeg>0.00</vSeg>"
      + "<vOutro>0.00</vOutro><vNF>5.00</vNF><vTotTrib>0.50</vTotTrib></ICMSTot></total>"
      + "<pag><detPag><tPag>01</tPag><vPag>5.00</vPag></detPag></pag></infNFe>"
      + "<infNFeSupl><urlChave>https://nfce.example/consulta</urlChave></infNFeSupl></NFe></nfeProc>";
  static final String SAT = "<CFe><infCFe Id=\"CFe35200512345678000199590001234560000011234567\">"
      + "<ide><cUF>35</cUF><nserieSAT>000123456</nserieSAT><nCFe>000001</nCFe><dEmi>20200520</dEmi><hEmi>102030</hEmi>"
      + "<assinaturaQRCODE>QRSIGN</assinaturaQRCODE></ide>"
      + "<emit><CNPJ>12345678000199</CNPJ><xNome>LOJA EXEMPLO LTDA</xNome><xFant>CAFE EXEMPLO</xFant>"
      + "<enderEmit><xLgr>RUA A</xLgr><nro>1</nro><xBairro>CENTRO</xBairro><xMun>SAO PAULO</xMun></enderEmit>"
      + "<IE>111111111111</IE></emit><dest/>"
      + "<det nItem=\"1\"><prod><cProd>001</cProd><xProd>CAFE</xProd><uCom>UN</uCom><qCom>1.0000</qCom>"
      + "<vUnCom>3.00</vUnCom><vProd>3.00</vProd></prod></det>"
      + "<total><ICMSTot><vProd>3.00</vProd><vDesc>0.00</vDesc><vOutro>0.00</vOutro></ICMSTot><vCFe>3.00</vCFe></total>"
      + "<pgto><MP><cMP>01</cMP><vMP>5.00</vMP></MP><vTroco>2.00</vTroco></pgto></infCFe></CFe>";

  @Rule public TemporaryFolder standin = new TemporaryFolder();

  private MainActivity activity;
  private Modules modules;
  private final List<String> statuses = new ArrayList<>();

  @Before
  public void startApp() {
    System.setProperty("standin.dir", standin.getRoot().getPath());
    activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    ReactInstanceManager manager = ((ReactApplication) activity.getApplication()).getReactNativeHost().getReactInstanceManager();
    manager.setJavaScriptSide((name, data) -> statuses.add(name + " " + ((ReadableMap) data).getString("statusPrinter")));
    modules = (Modules) manager.getNativeModule("Modules");
  }

  private void call(Object... keysAndValues) {
    modules.sendOptionsClassPrinter(JavaOnlyMap.of(keysAndValues));
  }

  private static int freePort() throws Exception {
    try (ServerSocket socket = new ServerSocket(0)) {
      return socket.getLocalPort();
    }
  }

  /** Waits until the network printer has received text that contains part, and returns it all. */
  private static String waitFor(NetworkPrinter printer, String part) throws Exception {
    String received = "";
    for (int i = 0; i < 100 && !received.contains(part); i++) {
      Thread.sleep(20);
      received = new String(printer.received(), StandardCharsets.ISO_8859_1);
    }
    assertTrue(part + " not in " + received, received.contains(part));
    return received;
  }

  @Test
  public void networkPrinterJobs() throws Exception {
    int port = freePort();
    NetworkPrinter printer = new NetworkPrinter(port);
    printer.start();
    try {
      call("typePrinter", "connectionPrinterExternIp", "conexao", "127.0.0.1", "parametro", String.valueOf(port), "modelo", "tm-t20");

      call("typePrinter", "printerText", "dados", "Olá", "posicao", "1", "stilo", "8", "tamanho", "17");
      waitFor(printer, "\u001Ba\u0001\u001B!\u0000\u001BE\u0001\u001D!\u0011Olá\u001BE\u0000");

      call("typePrinter", "printerCupomTEF", "dados", "VIA CLIENTE");
      waitFor(printer, "\u001Ba\u0000\u001B!\u0001\u001D!\u0000VIA CLIENTE\u001BE\u0000\u001B!\u0000\u001D!\u0000\n\n\n\n\n");

      call("typePrinter", "printerBarCode", "tipo", "4", "dados", "ABC123", "altura", "80", "largura", "2", "hri", "2", "posicao", "1");
      waitFor(printer, "\u001Ba\u0001\u001Dh\u0050\u001Dw\u0002\u001DH\u0002\u001Dk\u0045\u0006ABC123");

      // Level 2 (M) is 48 + 1; the data is stored (function 80), then printed.
      call("typePrinter", "printerBarCodeTypeQrCode", "dados", "QR-DATA", "tamanho", "5", "nivelCorrecao", "2");
      waitFor(printer, "\u001D(k\u0003\u00001C\u0005\u001D(k\u0003\u00001E\u0031\u001D(k\n\u00001P0QR-DATA\u001D(k\u0003\u00001Q0");

      // Contingency (tpEmis 9): two copies, the consumer's then the establishment's.
      call("typePrinter", "printerNFCe", "dados", "base64=" + Base64.encodeToString(NFCE.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP),
          "indexcsc", "1", "csc", "CSC-TESTE", "parametro", "0");
      String received = waitFor(printer, "Via estabelecimento");
      assertTrue(received.indexOf("Via consumidor") < received.indexOf("Via estabelecimento"));
      assertTrue(received.contains("CAFE"));
      // A document cut short is refused, not printed.
      assertEquals(-9999, PrinterCommands.printNfce(JavaOnlyMap.of("dados", NFCE.substring(0, 200),
          "indexcsc", "1", "csc", "CSC-TESTE", "parametro", "0")));

      call("typePrinter", "printerSAT", "dados", SAT, "parametro", "0");
      waitFor(printer, "CUPOM FISCAL ELETR\u00d4NICO - SAT");

      call("typePrinter", "jumpLine", "linhas", "3");
      call("typePrinter", "cutPaper", "avanco", "2");
      waitFor(printer, "\n\n\n\n\n\u001DV\u0000");

      call("typePrinter", "statusPrinter");
      call("typePrinter", "printerStop");
      call("typePrinter", "statusPrinter");
      assertEquals(List.of("eventStatusPrinter -126", "eventStatusPrinter -4"), statuses);
    } finally {
      printer.close();
    }
  }

  @Test
  public void builtInPrinterJobs() throws Exception {
    ShadowBuild.setModel("MiniPDV M8");
    call("typePrinter", "printerConnectInternal");

    call("typePrinter", "printerText", "dados", "Olá", "posicao", "0", "stilo", "0", "tamanho", "0");
    call("typePrinter", "printerBarCode", "tipo", "4", "dados", "ABC123", "altura", "80", "largura", "2", "hri", "0", "posicao", "1");
    call("typePrinter", "printerBarCodeTypeQrCode", "dados", "QR-DATA", "tamanho", "4", "nivelCorrecao", "1");
    Bitmap image = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
    ByteArrayOutputStream png = new ByteArrayOutputStream();
    image.compress(Bitmap.CompressFormat.PNG, 100, png);
    call("typePrinter", "printerImage", "base64", Base64.encodeToString(png.toByteArray(), Base64.DEFAULT));
    call("typePrinter", "statusPrinter");
    call("typePrinter", "printerStop");

    // Text in the MiniPDV's CP860; barcode, QR code and image as bitmaps.
    String bytes = new String(Files.readAllBytes(new File(standin.getRoot(), "minipdv.bin").toPath()), "CP860");
    assertTrue(bytes, bytes.contains("\u001D!\u0000Olá\u001BE\u0000"));
    assertEquals(3, standin.getRoot().list((dir, name) -> name.endsWith(".png")).length);
    assertEquals(List.of("eventStatusPrinter 5"), statuses);
  }

  @Test
  public void rules() throws Exception {
    ReadableMap text = JavaOnlyMap.of("dados", "x", "posicao", "0", "stilo", "0", "tamanho", "0");
    // Nothing connected: -4, and nothing is sent.
    assertEquals(-4, PrinterCommands.printText(text));
    assertEquals(-4, PrinterCommands.cutPaper(JavaOnlyMap.of("avanco", "1")));
    call("typePrinter", "statusPrinter");
    assertEquals(List.of("eventStatusPrinter -4"), statuses);

    // A model the table does not know: nothing is opened.
    int port = freePort();
    NetworkPrinter printer = new NetworkPrinter(port);
    printer.start();
    try {
      assertEquals(-3, PrinterCommands.connectExternalIp(JavaOnlyMap.of(
          "conexao", "127.0.0.1", "parametro", String.valueOf(port), "modelo", "XYZ-1")));
      assertEquals(-3, PrinterCommands.connectExternalUsb(JavaOnlyMap.of("modelo", "XYZ-1")));
      assertEquals(-4, PrinterCommands.printText(text));
    } finally {
      printer.close();
    }

    // Connection refused: still nothing connected.
    assertEquals(-173, PrinterCommands.connectExternalIp(JavaOnlyMap.of(
        "conexao", "127.0.0.1", "parametro", String.valueOf(port), "modelo", "TM-T20")));
    assertEquals(-4, PrinterCommands.printText(text));
    assertEquals(-4, PrinterCommands.getStatus());
  }
}
