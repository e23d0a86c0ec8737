/* Stand-in for the iMin printer SDK's task manager: runs print tasks one at a time on its own thread. */
package com.imin.print.manager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskManager {
    private static TaskManager instance;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static synchronized TaskManager getInstance() {
        if (instance == null) {
            instance = new TaskManager();
        }
        return instance;
    }

    public void submit(Runnable task) {
        executor.submit(task);
    }
}
