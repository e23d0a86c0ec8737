package app.printer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.os.Environment;
import android.util.Base64;

import com.altania.e1.Comunicacao.ConnectionManager;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.message.CfeReader;
import app.message.ResponseDecoder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

/** CF-e SAT extract on an iMin M2 terminal (type 7, SPI stand-in, cp850). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SatReceiptTest {
    static final String KEY = "35190512345678000190599000012340001234567890";
    static final String XML = "<CFe><infCFe Id=\"CFe" + KEY + "\"><ide><cUF>35</cUF><nserieSAT>900001234</nserieSAT>"
            + "<dEmi>20190520</dEmi><hEmi>102030</hEmi><nCFe>000123</nCFe><assinaturaQRCODE>SIG</assinaturaQRCODE></ide>"
            + "<emit><CNPJ>12345678000190</CNPJ><xNome>EMPRESA LTDA</xNome><xFant>LOJA</xFant><enderEmit><xLgr>Rua A</xLgr>"
            + "<nro>10</nro><xMun>Cidade</xMun></enderEmit><IE>111</IE></emit><dest><CPF>11122233344</CPF></dest>"
            + "<det nItem=\"1\"><prod><cProd>001</cProd><xProd>CAFÉ</xProd><qCom>2.000</qCom><uCom>UN</uCom><vUnCom>1.50</vUnCom>"
            + "<vProd>3.00</vProd><vDesc>0.10</vDesc></prod></det><total><vCFe>3.00</vCFe></total>"
            + "<pgto><MP><cMP>01</cMP><vMP>5.00</vMP></MP><vTroco>2.00</vTroco></pgto></infCFe></CFe>";
    static final Charset CP850 = Charset.forName("cp850");

    @Test
    public void printsSatExtractOnTypeSeven() throws Exception {
        ConnectionManager connection = new ConnectionManager();
        PosPrinterDriver printer = new PosPrinterDriver(17, connection, new PrinterHelper(connection, CP850));
        // nothing open yet
        assertEquals(-4, printer.printSatXml(XML, 0));

        Standin spi = new Standin("imin-spi.bin");
        ShadowBuild.setModel("M2-203");
        assertEquals(0, connection.openConnection(RuntimeEnvironment.getApplication(), 7, "", "", 0));

        assertEquals(0, printer.printSatXml(CfeReader.parseCfeData(XML), 0));
        String out = spi.next(CP850);
        assertTrue(out.startsWith("\u001b@"));
        assertTrue(out.contains("LOJA\nEMPRESA LTDA\nRua A 10   Cidade"));
        assertTrue(out.contains("CNPJ 12345678000190\n IE 111\n"));
        assertTrue(out.contains("\u001bE\u0001\u001d!\u0000Extrato No. 000123"));
        assertTrue(out.contains("CPF/CNPJ do Consumidor: 111.222.333-44"));
        assertTrue(out.contains("1 001 CAFÉ\n" + " ".repeat(22) + "2.000 UN X 1.50 3.00\n"));
        assertTrue(out.contains("TOTAL R$" + " ".repeat(30) + "3.00"));
        assertTrue(out.contains("Dinheiro" + " ".repeat(30) + "5,00"));
        assertTrue(out.contains("Troco R$" + " ".repeat(30) + "2.00"));
        assertTrue(out.contains("SAT No. \u001bE\u0001900001234"));
        assertTrue(out.contains("20/05/2019 10:20:30\n"));
        assertTrue(out.contains("3519 0512 3456 7800 0190 5990\n 0001 2340 0012 3456 7890\n"));
        // the key as two CODE128 halves: GS h 50, GS w 2, GS H 0, GS k 73 n data
        assertTrue(out.contains("\u001dh2\u001dw\u0002\u001dH\u0000\u001dkI\u0018{C" + KEY.substring(0, 22)));
        assertTrue(out.contains("\u001dkI\u0018{C" + KEY.substring(22)));
        String qr = KEY + "|20190520102030|3.00|11122233344|SIG";
        assertTrue(out.contains("\u001d(k\u0003\u00001C\u0004\u001d(k\u0003\u00001E0\u001d(k" + (char) (qr.length() + 3) + "\u00001P0" + qr
                + "\u001d(k\u0003\u00001Q0"));
        assertTrue(out.endsWith("\n\n\n\n\n"));

        // bit 0 logo, bit 1 no items, bit 2 test extract
        assertEquals(0, printer.printSatXml(XML, 7));
        out = spi.next(CP850);
        assertTrue(out.contains("\u001ba\u0001\u001d(L\u0006\u00000Elo\u0001\u0001\u001ba\u0000"));
        assertTrue(out.contains("Extrato No. 000000"));
        assertTrue(out.contains("= TESTE ="));
        assertFalse(out.contains("CAFÉ"));
    }

    @Test
    public void readsFiscalInputForms() throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "cfe.xml");
        Files.write(file.toPath(), ("<CFe>\n" + XML.substring(5)).getBytes(StandardCharsets.UTF_8));
        String base64 = Base64.encodeToString(XML.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);

        assertEquals(XML, CfeReader.parseCfeData(XML));
        // a file's lines are joined
        assertEquals(XML, CfeReader.parseCfeData("path=cfe.xml"));
        assertEquals(XML, CfeReader.parseCfeData("base64=" + base64));
        // pipe-delimited answer: the seventh field, plain or base64
        assertEquals(XML, CfeReader.parseCfeData("1|06000|0|Emitido|||" + XML + "|x"));
        assertEquals(XML, CfeReader.parseCfeData("1|06000|0|Emitido|||" + base64 + "|x"));
        // the bridge's answer: the seventh field when it carries |07000|
        assertEquals(XML, ResponseDecoder.decodeResponse("1|07000|0|Cancelado|||" + XML + "|x"));
        assertEquals(XML, ResponseDecoder.decodeResponse("path=cfe.xml"));
        assertEquals(XML, ResponseDecoder.decodeResponse("base64=" + base64));
        for (String[] bad : new String[][]{{"", "Nenhum dado recebido"}, {"base64=", "Nenhum dado recebido"},
                {Base64.encodeToString("<x/>".getBytes(), Base64.NO_WRAP), "Nenhum dado obtido"}}) {
            try {
                CfeReader.parseCfeData(bad[0]);
                fail(bad[0]);
            } catch (Exception e) {
                assertEquals(bad[1], e.getMessage());
            }
        }
    }
}
