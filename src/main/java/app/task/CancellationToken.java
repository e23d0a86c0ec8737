package app.task;

/**
 * Propagates notification that operations should be cancelled. Tasks here only pass it through.
 */
public final class CancellationToken {
}
