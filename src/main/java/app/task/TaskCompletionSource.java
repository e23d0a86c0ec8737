/*
 * The source creates its Task once, and getTask always returns that same instance. Each setter
 * calls the matching trySet on the Task and throws when it reports false, so the first of
 * setResult, setError or setCancelled decides the outcome.
 */
package app.task;

/**
 * Allows the producer of a {@link Task} to set its result, error or cancellation.
 */
public class TaskCompletionSource<TResult> {
    private final Task<TResult> task;

    /**
     * Creates a completion source with a new unresolved Task.
     */
    public TaskCompletionSource() {
        task = new Task<TResult>();
    }

    /**
     * @returns the Task associated with this TaskCompletionSource.
     */
    public Task<TResult> getTask() {
        return task;
    }

    /**
     * Sets the cancelled flag on the Task; throws if the Task has already completed.
     */
    public void setCancelled() {
        if (!task.trySetCancelled()) {
            throw new IllegalStateException("Cannot cancel a completed task.");
        }
    }

    /**
     * Sets the result of the Task; throws if the Task has already completed.
     */
    public void setResult(TResult result) {
        // For example, setResult("a") followed by setError(e): the second call throws
        // IllegalStateException and the Task keeps "a".
        if (!task.trySetResult(result)) {
            throw new IllegalStateException("Cannot set the result of a completed task.");
        }
    }

    /**
     * Sets the error of the Task; throws if the Task has already completed.
     */
    public void setError(Exception error) {
        if (!task.trySetError(error)) {
            throw new IllegalStateException("Cannot set the error on a completed task.");
        }
    }
}
