package app.task;

/**
 * Passed to {@link Task.UnobservedExceptionHandler} for a Task whose error was not observed.
 */
public class ContinuationSignal extends RuntimeException {
}
