/*
 * The constructor creates a ConnectionManager and an ISO-8859-1 charset as local variables; the
 * class stores no state.
 */
package app.printer;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import com.altania.e1.Comunicacao.ConnectionManager;

public class PrinterSetup {
    public PrinterSetup() {
        ConnectionManager connection = new ConnectionManager();
        Charset charset = StandardCharsets.ISO_8859_1;
    }
}
