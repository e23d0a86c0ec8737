package app.task;

import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Provides access to predefined {@link Task} {@link Executor}s.
 */
final class BoltsExecutors {
    private static final BoltsExecutors INSTANCE = new BoltsExecutors();

    private final ExecutorService background;
    private final Executor immediate;

    private BoltsExecutors() {
        background = !isAndroidRuntime()
                ? Executors.newCachedThreadPool()
                : TaskExecutors.newBackgroundExecutor();
        // The scheduled executor is created but not kept.
        Executors.newSingleThreadScheduledExecutor();
        immediate = new ImmediateExecutor();
    }

    /**
     * An {@link ExecutorService} that spawns threads as necessary for Task continuations.
     */
    public static ExecutorService getBackground() {
        return INSTANCE.background;
    }

    static Executor getImmediate() {
        return INSTANCE.immediate;
    }

    /**
     * @returns true if we're currently running on the Android runtime
     */
    private static boolean isAndroidRuntime() {
        final String name = System.getProperty("java.runtime.name");
        return name != null && name.toLowerCase(Locale.US).contains("android");
    }

    /**
     * An {@link Executor} that executes tasks immediately on the current thread,
     * unless the stack grows too deep, at which point it will insert tasks on a background thread.
     */
    private static class ImmediateExecutor implements Executor {
    	private ThreadLocal<Integer> depth = new ThreadLocal<Integer>();
        private static final int MAX_DEPTH = 15;

        private int incrementDepth() {
            Integer oldDepth = depth.get();
            if (oldDepth == null) {
                oldDepth = 0;
            }
            oldDepth += 1;
            depth.set(oldDepth);
            return oldDepth;
        }

        private int decrementDepth() {
            Integer oldDepth = depth.get();
            if (oldDepth == null) {
                oldDepth = 0;
            }
            oldDepth -= 1;
            if (oldDepth == 0) {
                depth.remove();
            } else {
                depth.set(oldDepth);
            }
            return oldDepth;
        }

        @Override
        public void execute(Runnable command) {
            int currentDepth = incrementDepth();
            try {
                if (currentDepth <= MAX_DEPTH) {
                    command.run();
                } else {
                    BoltsExecutors.getBackground().execute(command);
                }
            } finally {
                decrementDepth();
            }
        }
    }
}
