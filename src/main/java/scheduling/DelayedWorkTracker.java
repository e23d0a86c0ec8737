package scheduling;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps track of work that should only be handed to the scheduler after a delay.
 */
public class DelayedWorkTracker {

    static final String TAG = Logger.tagWithPrefix("DelayedWorkTracker");

    final GreedyScheduler scheduler;
    private final RunnableScheduler runnableScheduler;
    /**
     * Work id to pending runnable, so a reschedule or cancel can withdraw it. An entry stays after
     * its runnable has run, until that id is scheduled or cancelled again.
     */
    private final Map<String, Runnable> scheduledRunnables = new HashMap<>();

    public DelayedWorkTracker(GreedyScheduler scheduler, RunnableScheduler runnableScheduler) {
        this.scheduler = scheduler;
        this.runnableScheduler = runnableScheduler;
    }

    /**
     * Schedules the given work to be handed to the scheduler once its delay has passed.
     *
     * @param workSpec The {@link WorkSpec} containing the definition of the work
     */
    public void schedule(final WorkSpec workSpec) {
        // Rescheduling the same id withdraws the earlier runnable, so the work is handed to the
        // scheduler once, not twice.
        Runnable existingRunnable = scheduledRunnables.remove(workSpec.id);
        if (existingRunnable != null) {
            runnableScheduler.cancel(existingRunnable);
        }

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Logger.get().debug(TAG, String.format("Scheduling work %s", workSpec.id));
                scheduler.schedule(workSpec);
            }
        };

        scheduledRunnables.put(workSpec.id, runnable);

        long now = System.currentTimeMillis();
        // Schedule Runnable for after the delay
        long delay = workSpec.calculateNextRunTime() - now;
        runnableScheduler.scheduleWithDelay(delay, runnable);
    }

    /**
     * @param workSpecId The {@link WorkSpec} id to be cancelled.
     */
    public void cancel(String workSpecId) {
        Runnable runnable = scheduledRunnables.remove(workSpecId);
        if (runnable != null) {
            runnableScheduler.cancel(runnable);
        }
    }
}
