package app.printer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.util.Base64;

import com.altania.e1.Comunicacao.ConnectionManager;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;

import app.message.NfceXmlReader;
import gertec.Alignment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBuild;
import printer.PrintUtils;

/** NFC-e DANFE, item layouts, images and status on the MiniPDV M8 (type 6, CP860). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CashDrawerPrinterDriverTest {
    static final String KEY = "35190511222333000144650010000000551000000550";
    static final Charset CP860 = Charset.forName("CP860");
    static ConnectionManager connection;
    static CashDrawerPrinterDriver printer;

    static String nfce(String items, String tpEmis) {
        return "<nfeProc><NFe><infNFe Id=\"NFe" + KEY + "\"><ide><cUF>35</cUF><serie>1</serie><nNF>55</nNF>"
                + "<dhEmi>2019-05-20T10:20:30-03:00</dhEmi><tpEmis>" + tpEmis + "</tpEmis></ide><emit><CNPJ>11222333000144</CNPJ>"
                + "<xNome>PADARIA</xNome><enderEmit><xLgr>Rua B</xLgr><nro>5</nro><xMun>Cidade</xMun><UF>SP</UF></enderEmit>"
                + "<IE>123</IE></emit>" + items + "<total><ICMSTot><vProd>2.50</vProd><vNF>2.50</vNF><vTotTrib>0.30</vTotTrib>"
                + "</ICMSTot></total><pag><detPag><tPag>01</tPag><vPag>2.50</vPag></detPag></pag></infNFe><infNFeSupl>"
                + "<urlChave>www.fazenda.sp.gov.br/nfce/consulta</urlChave></infNFeSupl><Signature><SignedInfo><Reference>"
                + "<DigestValue>abc=</DigestValue></Reference></SignedInfo></Signature></NFe><protNFe><infProt>"
                + "<nProt>135190000000001</nProt><dhRecbto>2019-05-20T10:21:00-03:00</dhRecbto></infProt></protNFe></nfeProc>";
    }

    static String item(int n, String code, String ean, String name) {
        return "<det nItem=\"" + n + "\"><prod><cProd>" + code + "</cProd><cEAN>" + ean + "</cEAN><xProd>" + name
                + "</xProd><qCom>1.5000</qCom><uCom>KG</uCom><vUnCom>10.00</vUnCom><vProd>15.00</vProd></prod></det>";
    }

    static CashDrawerPrinterDriver printer() {
        if (printer == null) {
            ShadowBuild.setModel("MiniPDV M8");
            connection = new ConnectionManager();
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            assertEquals(0, connection.openConnection(activity, 6, "", "", 0));
            printer = new CashDrawerPrinterDriver(connection, new PrinterHelper(connection, CP860));
        }
        return printer;
    }

    static NfceXmlReader parsed(String xml) {
        NfceXmlReader reader = new NfceXmlReader(xml.getBytes(StandardCharsets.UTF_8));
        assertTrue(reader.parseDocument());
        return reader;
    }

    @Test
    public void printsNfceInContingencyTwice() throws Exception {
        String xml = nfce(item(1, "7", "SEM GTIN", "PÃO"), "9");
        File file = new File(Environment.getExternalStorageDirectory(), "nfce.xml");
        Files.write(file.toPath(), xml.getBytes(StandardCharsets.UTF_8));
        assertEquals(xml, NfceXmlReader.decodeInput(xml));
        assertEquals(xml, NfceXmlReader.decodeInput("path=nfce.xml"));
        String input = NfceXmlReader.decodeInput("base64=" + Base64.encodeToString(xml.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
        try {
            NfceXmlReader.decodeInput("");
            fail();
        } catch (Exception e) {
            assertEquals("Nenhum dado recebido", e.getMessage());
        }
        NfceXmlReader reader = parsed(input);
        Standin device = new Standin("minipdv.bin");
        String[] copies = new String[2];
        for (int copy = 0; copy < 2; copy++) {
            assertEquals(0, printer().printCoupon(reader, 1, "CSC", 2, 64));
            String out = device.next(CP860);
            assertTrue(out.contains("CNPJ 11.222.333/0001-44 PADARIA\nRua B, 5   Cidade SP\n\nDocumento Auxiliar"));
            assertTrue(out.contains("\u001b@\u001ba\u0001\u001b3(\u001bt\u0003\u001d\u0042\u0001\u001bt\u0003   \u001d\u0042\u0000"
                    + "\u001bE\u0001\u001bt\u0003 EMITIDA EM CONTINGÊNCIA \u001bE\u0000\u001b!\u0001\u001bt\u0003     Pendente de autorização     "));
            assertTrue(out.contains("7       PÃO"));
            assertTrue(out.contains("Valor Total R$" + " ".repeat(24) + "2,50"));
            assertTrue(out.contains("Dinheiro" + " ".repeat(30) + "2,50"));
            assertTrue(out.contains("www.fazenda.sp.gov.br/nfce/consulta\n3519 0511 2223 3300 0144 6500 1000 0000 5510 0000 0550 \n"));
            // this model drops line breaks at either end of a line
            assertTrue(out.contains("\u001bt\u0003NFC-e No 55 Série 001\u001bt\u000320/05/2019 10:20:30\u001bt\u0003 Via "
                    + (copy == 0 ? "consumidor" : "estabelecimento")));
            // the QR text: key|2|tpAmb|day|vNF|digest hex|idToken| and the SHA-1 of that text with the CSC
            String text = KEY + "|2||20|2.50|6162633d|1";
            byte[] hash = MessageDigest.getInstance("SHA-1").digest((text + "CSC").getBytes(StandardCharsets.UTF_8));
            String qr = "https://www.homologacao.nfce.fazenda.sp.gov.br/qrcode" + text + "|" + PrintUtils.bytesToHex(hash, true);
            assertEquals(qr, reader.buildQrCode(1, "CSC"));
            assertTrue(out.contains("1P0" + qr + "\u001d(k\u0003\u00001Q0"));
            assertTrue(out.contains("\u001bt\u0003Tributos Totais Incidentes(Lei Federal 12.741/2012): R$0.30"));
            copies[copy] = out;
        }
        // the consumer copy ends with the cut mark, the establishment copy with a longer feed
        assertTrue(copies[0].endsWith("\n\n\n\u001ba\u0000\u001b!\u0000\u001d!\u0000--8<----------------------------\u001bE\u0000\u001b!\u0000\u001d!\u0000"));
        assertTrue(copies[1].endsWith("-\u001bE\u0000\u001b!\u0000\u001d!\u0000\n" + "\n".repeat(5)));

        // authorised (tpEmis 1), one copy: protocol and authorisation date instead of the banner
        assertEquals(0, printer().printCoupon(parsed(nfce("", "1")), 1, "CSC", 1, 0));
        String out = device.next(CP860);
        assertFalse(out.contains("CONTINGÊNCIA"));
        assertTrue(out.contains("\u001bt\u0003Protocolo de aut.: 135 1900000000 01\u001bt\u0003Data de aut.: 20/05/2019 10:21:00"));

        // tpAmb (infNFe/ide) 1: production, in the QR code URL and text
        NfceXmlReader production = parsed(nfce("", "1").replace("<tpEmis>", "<tpAmb>1</tpAmb><tpEmis>"));
        assertEquals("1", production.getAmbiente());
        assertTrue(production.buildQrCode(1, "CSC").startsWith("https://www.nfce.fazenda.sp.gov.br/qrcode" + KEY + "|2|1|1|"));
    }

    @Test
    public void laysOutItemsByFormatFlags() throws Exception {
        String items = item(1, "10", "7891234567895", "PAO FRANCES") + item(2, "20", "SEM GTIN", "LEITE");
        String numbers = "    10,00      15,00\n";
        String[][] layouts = {
                {"0", "Código  Descrição                  \n", "10      PAO FRANCES" + " ".repeat(23) + "\n" + " ".repeat(13) + "1,500 KG " + numbers},
                {"2", "Código        Descrição            \n", "7891234567895 PAO FRANCES" + " ".repeat(17) + "\n" + " ".repeat(13) + "1,500 KG " + numbers
                        + "20            LEITE"},
                {"4", "Código  Descrição                  \n", "10      PAO FRANCES\n" + " ".repeat(13) + "1,500 KG " + numbers},
                {"256", "N   Código  Descrição              \n", "1   10      PAO FRANCES" + " ".repeat(30) + " 1,5000 KG " + numbers},
                {"258", "N   Código        Descrição        \n", "1   7891234567895 PAO FRANCES" + " ".repeat(24) + " 1,5000 KG " + numbers
                        + "2   20            LEITE"},
                {"260", "N   Código  Descrição              \n", "1   10      PAO FRANCES\n" + " ".repeat(13) + "1,500 KG " + numbers},
        };
        Standin device = new Standin("minipdv.bin");
        for (String[] layout : layouts) {
            assertEquals(0, printer().printCoupon(parsed(nfce(items, "1")), 1, "CSC", 1, Integer.parseInt(layout[0])));
            String out = device.next(CP860);
            assertTrue(layout[0], out.contains(layout[1] + "             Qtde  UN   Vl Unit   Vl Total"));
            assertTrue(layout[0], out.contains("\u001d!\u0000" + layout[2]));
        }
        // bit 0: no items
        assertEquals(0, printer().printCoupon(parsed(nfce(items, "1")), 1, "CSC", 1, 1));
        String out = device.next(CP860);
        assertFalse(out.contains("Descrição"));
        assertFalse(out.contains("PAO"));
        assertTrue(out.contains("Qtde. total de itens" + " ".repeat(21) + "2"));
    }

    @Test
    public void printsImagesAndStatus() throws Exception {
        Standin device = new Standin("minipdv.bin");
        // every line gets ESC t 3; the three prefix bytes are not counted
        assertEquals(3, printer().printLine("açã"));
        assertEquals("\u001bt\u0003açã", device.next(CP860));
        assertEquals(-176, printer().printLine(""));

        assertEquals(0, printer().printImage("https://example.com/qr", 4, 49, Alignment.CENTER));
        assertEquals("https://example.com/qr", decode(lastImage()));
        assertEquals(0, printer().printBarcode(2, "7891234567895", 80, 4, 0, Alignment.RIGHT));
        Bitmap barcode = lastImage();
        assertEquals(Math.round(4 * 0.8F * 83.46457F), barcode.getWidth());
        assertEquals("7891234567895", decode(barcode));
        // the empty line's prefix, then a line feed after each generated image
        assertEquals("\u001bt\u0003\n\n", device.next(CP860));
        assertEquals(-9999, printer().printImageFile("missing.png", Alignment.LEFT));
        Bitmap red = Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "logo.png"))) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertEquals(0, printer().printImageFile("logo.png", Alignment.LEFT));
        assertEquals(Color.RED, lastImage().getPixel(7, 3));

        // type 1: cash drawer (no sysfs here: 2), type 3: printer ready, others -126
        assertEquals(2, printer().getStatus(1));
        assertEquals(5, printer().getStatus(3));
        assertEquals(-126, printer().getStatus(2));
    }

    static Bitmap lastImage() {
        File last = null;
        for (int i = 1; new File(Standin.DIR, "minipdv-" + i + ".png").exists(); i++) {
            last = new File(Standin.DIR, "minipdv-" + i + ".png");
        }
        return BitmapFactory.decodeFile(last.getPath());
    }

    static String decode(Bitmap bitmap) throws Exception {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return Standin.readCode(pixels, bitmap.getWidth(), bitmap.getHeight());
    }
}
