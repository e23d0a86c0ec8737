package scheduling;

/**
 * Runs work after a delay, and withdraws it.
 */
public interface RunnableScheduler {
    /**
     * Runs the runnable after the delay in milliseconds.
     */
    void scheduleWithDelay(long delayMs, Runnable runnable);

    /**
     * Withdraws a runnable that has not run yet.
     */
    void cancel(Runnable runnable);
}
