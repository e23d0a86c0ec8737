package app.task;

/**
 * The signal parameter of {@link Task.UnobservedExceptionHandler}; nothing here creates one.
 */
public class ContinuationSignal extends RuntimeException {
}
