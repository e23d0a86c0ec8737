package models;

import java.util.ArrayList;

/**
 * Printer models known to the library. Names are stored in upper case, because
 * PrintUtils.findModelByName upper-cases the name it looks for. escCode is the ESC t code table
 * ReceiptPrinter selects before text, lineWidth the font B columns of a receipt line, and
 * vendorId/productId identify a USB printer (0 for printers built into the device).
 */
public class PrinterModels extends ArrayList<PrinterModels.PrinterModel> {
    public static class PrinterModel {
        public String name;
        public int vendorId;
        public int productId;
        public int modelCode;
        public int escCode;
        public int height;
        public int lineWidth;

        public PrinterModel(String name, int vendorId, int productId, int modelCode, int escCode, int height, int lineWidth) {
            this.name = name;
            this.vendorId = vendorId;
            this.productId = productId;
            this.modelCode = modelCode;
            this.escCode = escCode;
            this.height = height;
            this.lineWidth = lineWidth;
        }
    }

    public PrinterModels() {
        // Code 0: no printer model (new ReceiptPrinter()).
        add(new PrinterModel(null, 0, 0, 0, 16, 24, 42));
        add(new PrinterModel("EP5855", 0, 0, 10, 16, 24, 42));
        // 3 = PC860, the table CashDrawerPrinterDriver selects before its CP860 text.
        add(new PrinterModel("MINIPDV M8", 0, 0, 12, 3, 24, 42));
        add(new PrinterModel("MINIPDV M10", 0, 0, 12, 3, 24, 42));
        add(new PrinterModel("SWIFT 1", 0, 0, 15, 2, 24, 42));
        // The one 576-dot coupled model (PrintUtils.getPaperWidth).
        add(new PrinterModel("D4-503", 0, 0, 16, 2, 24, 64));
        add(new PrinterModel("D4-504", 0, 0, 16, 2, 24, 64));
        add(new PrinterModel("M2-203", 0, 0, 17, 2, 24, 42));
        add(new PrinterModel("M2-PRO", 0, 0, 18, 2, 24, 42));
        add(new PrinterModel("I22T01", 0, 0, 19, 2, 24, 42));
        // External USB printers, ids as Debian's usb.ids (hwdata) lists them; 80 mm paper (576
        // dots, 64 font B columns), 16 = WPC1252 for their ISO-8859-1 text.
        add(new PrinterModel("TM-T20", 0x04b8, 0x0e03, 1, 16, 24, 64));
        add(new PrinterModel("CT-E351", 0x1d90, 0x20f0, 2, 16, 24, 64));
    }

    /**
     * First row with that model code, or null.
     */
    public PrinterModel getModelInfo(int modelCode) {
        for (int i = 0; i < size(); i++) {
            if (get(i).modelCode == modelCode) {
                return get(i);
            }
        }
        return null;
    }
}
