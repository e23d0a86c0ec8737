package app.task;

/**
 * The cancellation token Task's calls take. It holds nothing, and Tasks only pass it through.
 */
public final class CancellationToken {
}
