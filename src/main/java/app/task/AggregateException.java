/*
 * Built with Exception(Throwable), so getCause returns the given exception and the message is that
 * exception's toString.
 */
package app.task;

/**
 * The error of a Task whose executor refused its work; the executor's exception is the cause.
 */
public class AggregateException extends Exception {
    public AggregateException(Exception cause) {
        super(cause);
    }
}
