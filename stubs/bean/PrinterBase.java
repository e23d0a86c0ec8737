/* Stand-in for the iMin printer SDK's print transaction: a queue of print items and its callback. */
package bean;

import java.util.Queue;

import callback.PrintCallback;

public class PrinterBase {
    private Queue<PrintBean> printBeans;
    private PrintCallback callback;

    public Queue<PrintBean> getPrintBeans() {
        return printBeans;
    }

    public void setPrintBeans(Queue<PrintBean> printBeans) {
        this.printBeans = printBeans;
    }

    public PrintCallback getCallback() {
        return callback;
    }

    public void setCallback(PrintCallback callback) {
        this.callback = callback;
    }
}
