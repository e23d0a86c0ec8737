package app.task;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Provides access to predefined {@link Task} {@link Executor}s.
 */
final class TaskExecutors {
    private static final TaskExecutors instance = new TaskExecutors();

    private static final int cpuCount = Runtime.getRuntime().availableProcessors();
    static final int corePoolSize = cpuCount + 1;
    static final int maxPoolSize = cpuCount * 2 + 1;

    private final Executor uiExecutor;

    private TaskExecutors() {
        uiExecutor = new MainThreadExecutor();
    }

    @SuppressLint("NewApi")
    public static void allowCoreTimeout(final ThreadPoolExecutor executor, final boolean value) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            executor.allowCoreThreadTimeOut(value);
        }
    }

    /**
     * An {@link java.util.concurrent.ExecutorService} whose pool size is derived
     * from the number of available processors and whose core threads time out.
     */
    public static ExecutorService newBackgroundExecutor() {
        final ThreadPoolExecutor result = new ThreadPoolExecutor(
                corePoolSize,
                maxPoolSize,
                1L,
                TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());
        allowCoreTimeout(result, true);
        return result;
    }

    /**
     * An {@link Executor} that runs work on the main thread.
     */
    public static Executor getUiExecutor() {
        return TaskExecutors.instance.uiExecutor;
    }

    /**
     * Executes work on the main thread.
     */
    private static class MainThreadExecutor implements Executor {
        @Override
        public void execute(Runnable command) {
        	new Handler(Looper.getMainLooper()).post(command);
        }
    }
}
