package app.task;

/**
 * A function to be called after a task completes.
 */
public interface Continuation<TTaskResult, TContinuationResult> {
    /**
     * Receives the completed task; a thrown exception becomes the error of the continuation's task.
     */
    TContinuationResult then(Task<TTaskResult> task) throws Exception;
}
