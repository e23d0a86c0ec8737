package provider;

import com.altania.e1.Comunicacao.ConUSB;
import com.altania.e1.Comunicacao.ConnectionManager;

import models.PrinterModels;
import printer.EscPosCommands;

/**
 * How coupled printers get their Context (1: the given context, 2: an Activity), and the setup a
 * USB printer receives once ConUSB has opened it.
 */
public final class MethodProvider {

    public static int getMethod() {
        return 1;
    }

    /**
     * Runs while ConUSB opens a printer: selects the model's code page (ESC t n), as ReceiptPrinter
     * does before text.
     */
    public static void configurePrinter() {
        if (!ConUSB.isConfiguring() || ConUSB.getModelCode() == -1) {
            return;
        }

        PrinterModels.PrinterModel model = new PrinterModels().getModelInfo(ConUSB.getModelCode());
        byte[] command = new byte[]{EscPosCommands.CODE_PAGE[0], EscPosCommands.CODE_PAGE[1], (byte) model.escCode};
        new ConnectionManager().readData(command);
    }
}
