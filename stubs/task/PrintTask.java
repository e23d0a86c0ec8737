/* Stand-in for the iMin printer SDK's print task: sends the next queued transaction. */
package task;

import app.print.trans.TransManager;

public abstract class PrintTask implements Runnable {
    @Override
    public void run() {
        TransManager.sendTransDataStatic(TransManager.getInstance());
    }
}
