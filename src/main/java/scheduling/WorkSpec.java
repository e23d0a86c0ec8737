package scheduling;

/**
 * The definition of a piece of work: its id and when it is due.
 */
public final class WorkSpec {
    /**
     * The work id.
     */
    public String id;
    private final long periodStartTime;
    private final long initialDelay;

    public WorkSpec(String id, long initialDelayMillis) {
        this.id = id;
        this.periodStartTime = System.currentTimeMillis();
        this.initialDelay = initialDelayMillis;
    }

    /**
     * The wall-clock time in milliseconds when the work is due: its creation plus its initial delay.
     */
    public long calculateNextRunTime() {
        return periodStartTime + initialDelay;
    }
}
