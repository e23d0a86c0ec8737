/*
 * Builds fixed-width receipt text: amounts in comma-decimal form with dot grouping, item lines and
 * header lines. Bits 1, 2 and 8 of a flags value choose the columns. It also sends a CODE128
 * barcode command and its data over the connection.
 */
package app.printer;

import java.util.BitSet;

import app.message.MessageField;
import com.altania.e1.Comunicacao.ConnectionManager;
import printer.PrintUtils;

public class ReceiptLineFormatter {
    private final ConnectionManager connection;
    /**
     * length and result keep the data length and last readData result from the most recent
     * printCode128 call.
     */
    private int length;
    private int result;

    public ReceiptLineFormatter(ConnectionManager connection) {
        this.connection = connection;
    }

    /**
     * Swaps the decimal point for a comma, then inserts a dot six characters from the end and
     * again ten from the end, which assumes two decimals. Example: "1234567.89" becomes
     * "1234.567,89" and then "1.234.567,89"; null returns "".
     */
    public String formatValue(String value) {
        if (value == null) {
            return "";
        }
        String formatted = value.replace('.', ',');
        if (formatted.length() > 6) {
            formatted = PrintUtils.insertAt(formatted, formatted.length() - 6, ".");
        }
        if (formatted.length() > 10) {
            formatted = PrintUtils.insertAt(formatted, formatted.length() - 10, ".");
        }
        return formatted;
    }

    @Deprecated
    public char[] formatItemLine(int flags, MessageField item) {
        BitSet bitSet16 = PrintUtils.toBitSet16(flags);
        // With bit 1 set, the line starts with the GTIN padded to 13, after the item number when
        // bit 8 is set. Otherwise bit 8 gives the number plus the code padded to 8. With neither
        // bit, only the code padded to 7.
        String line = bitSet16.get(1) ? (bitSet16.get(8) ? PrintUtils.padRight(item.getItemNumber(), 3, ' ', true) + " " : "") + PrintUtils.padRight(item.getGtin(), 13, ' ', true) + " " : bitSet16.get(8) ? (bitSet16.get(1) ? PrintUtils.padRight(item.getItemNumber(), 3, ' ', true) + " " + PrintUtils.padRight(item.getGtin(), 14, ' ', true) : PrintUtils.padRight(item.getItemNumber(), 3, ' ', true) + " " + PrintUtils.padRight(item.getCode(), 8, ' ', true)) : PrintUtils.padRight(item.getCode(), 7, ' ', true) + " ";
        boolean multiline = false;
        // The description stays inline only when bit 2 is clear and it is 13 characters or fewer.
        // Otherwise it ends with a newline and the quantity is padded to 34 on the next line.
        if (!bitSet16.get(2) && item.getDescription().length() <= 13) {
            line = line + item.getDescription();
        } else {
            multiline = true;
            line = line + (item.getDescription() + "\n");
        }
        if (multiline) {
            line = line + PrintUtils.padLeft(item.getQuantity().replace(".", ","), 34, ' ', true);
        } else {
            // The pad width is 34 minus the current line length, so a longer prefix leaves less
            // room for the quantity.
            line = line + PrintUtils.padLeft(item.getQuantity().replace(".", ","), 30 - line.length() + 4, ' ', true);
        }
        String line2 = line + " ";
        String unit = item.getUnit();
        String line3 = line2 + PrintUtils.padRight(unit, unit.length() + 1, ' ', true);
        // An unparsable unit price is logged and printed as 0.0.
        double value = 0.0d;
        try {
            value = Double.parseDouble(item.getUnitPrice());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // Unit price gets 8 columns plus a space, and the total 9, both through formatValue.
        String line4 = line3 + PrintUtils.padLeft(formatValue(PrintUtils.formatDecimal(value)), 8, ' ', true) + " ";
        return (line4 + PrintUtils.padLeft(formatValue(item.getTotal()), 9, ' ', true)).toCharArray();
    }

    public char[] formatHeaderLine(int flags) {
        BitSet bitSet16 = PrintUtils.toBitSet16(flags);
        // Uses the same flag bits as formatItemLine. Bit 8 selects the numbered headers, and the
        // wider "Codigo" column appears when bit 1 is set.
        String header = bitSet16.get(8) ? bitSet16.get(1) ? "N   Codigo        Descricao            Qtde UN  Vl Unit  Vl Total" : "N   Codigo  Descricao                  Qtde UN  Vl Unit  Vl Total" : bitSet16.get(2) ? !bitSet16.get(1) ? "Codigo  Descricao                      Qtde UN  Vl Unit  Vl Total" : "Codigo        Descricao                Qtde UN  Vl Unit  Vl Total" : bitSet16.get(1) ? !bitSet16.get(2) ? "Codigo        Descricao                Qtde UN  Vl Unit  Vl Total" : "Codigo  Descricao                      Qtde UN  Vl Unit  Vl Total" : "Codigo  Descricao                      Qtde UN  Vl Unit  Vl Total";
        return header.toCharArray();
    }

    public int printCode128(String itemCode) {
        this.length = itemCode.length();
        // GS k (CODE128) header followed by the data length
        this.result = this.connection.readData(new byte[]{29, 107, 73, (byte) this.length});
        // The data is encoded with the platform default charset, and only this second send's
        // result is returned.
        this.result = this.connection.readData(itemCode.getBytes());
        return this.result;
    }
}
