package scheduling;

import java.util.function.Consumer;

/**
 * Starts work as soon as it is due; work not yet due goes to its {@link DelayedWorkTracker}.
 */
public class GreedyScheduler {
    private final DelayedWorkTracker delayedWorkTracker;
    private final Consumer<String> startWork;

    /**
     * @param runnableScheduler runs the tracker's delayed runnables
     * @param startWork         starts the work with the given id
     */
    public GreedyScheduler(RunnableScheduler runnableScheduler, Consumer<String> startWork) {
        this.delayedWorkTracker = new DelayedWorkTracker(this, runnableScheduler);
        this.startWork = startWork;
    }

    /**
     * Starts each piece of work that is due, and hands the rest to the tracker.
     */
    public void schedule(WorkSpec... workSpecs) {
        long now = System.currentTimeMillis();
        for (WorkSpec workSpec : workSpecs) {
            if (workSpec.calculateNextRunTime() > now) {
                delayedWorkTracker.schedule(workSpec);
            } else {
                startWork.accept(workSpec.id);
            }
        }
    }
}
