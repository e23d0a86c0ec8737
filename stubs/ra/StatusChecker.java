/*
 * Stand-in for the iMin printer SDK's USB status checker: sends DLE EOT 4 (paper sensor status)
 * and maps the reply byte as UsbPrinter's ReadThread does (0x12 normal 0, 0x16/0x56 22, 0x72 paper
 * end 8); with no reply it answers the state ReadThread last saw.
 */
package ra;

import usb.printer.UsbPrinter;

public class StatusChecker {
    public int checkStatus(UsbPrinter printer) {
        printer.drainInput();
        byte[] request = new byte[]{0x10, 0x04, 0x04};
        printer.writeToPort(request, request.length);
        byte[] reply = new byte[1];
        if (printer.readData(reply, 1, 1000) == 1) {
            if (reply[0] == 0x12) {
                return 0;
            } else if (reply[0] == 0x16 || reply[0] == 0x56) {
                return 22;
            } else if (reply[0] == 0x72) {
                return 8;
            }
        }
        return printer.getPrinterState();
    }
}
