package app.task;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

/**
 * Represents the result of an asynchronous operation.
 */
public class Task<TResult> {
    /**
     * An {@link ExecutorService} that can be used to execute tasks in parallel.
     */
    public static final ExecutorService BACKGROUND_EXECUTOR = BoltsExecutors.getBackground();

    /**
     * An {@link java.util.concurrent.Executor} that executes tasks in the current thread unless
     * the stack runs too deep, at which point it will delegate to {@link Task#BACKGROUND_EXECUTOR}
     * in order to trim the stack.
     */
    private static final Executor IMMEDIATE_EXECUTOR = BoltsExecutors.getImmediate();

    /**
     * An {@link java.util.concurrent.Executor} that executes tasks on the UI thread.
     */
    public static final Executor UI_EXECUTOR = TaskExecutors.getUiExecutor();

    private final Object lock = new Object();
    private boolean complete;
    private boolean cancelled;
    private TResult result;
    private Exception error;
    private boolean errorObserved;
    private List<Continuation<TResult, Void>> continuations;
    private UnobservedErrorNotifier unobservedErrorNotifier;

    private static Task<?> NULL_RESULT = new Task<Object>(null);
    private static Task<Boolean> TRUE_RESULT = new Task<Boolean>(Boolean.TRUE);
    private static Task<Boolean> FALSE_RESULT = new Task<Boolean>(Boolean.FALSE);
    
    private static volatile UnobservedExceptionHandler UNOBSERVED_EXCEPTION_HANDLER;

    static {
        // Creates a cancelled task; the instance is not kept.
        new Task<Object>(true);
    }

    /**
     * Creates a new unresolved Task.
     */
    Task() {
        continuations = new ArrayList<Continuation<TResult, Void>>();
    }

    private Task(TResult result) {
    	this();
        trySetResult(result);
    }

    private Task(boolean cancelled) {
    	this();
        if (cancelled) {
            trySetCancelled();
        } else {
            trySetResult(null);
        }
    }

    /**
     * Like {@link Task#call(Callable, Executor, CancellationToken)} without a cancellation token.
     */
    public static <TResult> Task<TResult> callOn(Callable<TResult> callable, Executor executor) {
        return call(callable, executor, null);
    }
    
    /**
     * Creates a task that runs the callable on the given executor.
     */
    public static <TResult> Task<TResult> call(final Callable<TResult> callable, Executor executor, final CancellationToken ct) {
        final TaskCompletionSource<TResult> completionSource = new TaskCompletionSource<TResult>();
        try {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        completionSource.setResult(callable.call());
                    } catch (CancellationException ex) {
                        completionSource.setCancelled();
                    } catch (Exception ex) {
                        completionSource.setError(ex);
                    }
                }
            });
        } catch (Exception ex) {
            completionSource.setError(new AggregateException(ex));
        }
        return completionSource.getTask();
    }
    
    /**
     * Runs the continuation for the given task on the executor and resolves the
     * completion source with its outcome.
     */
    private static <TContinuationResult, TResult> void runContinuation(final TaskCompletionSource<TContinuationResult> completionSource, final Continuation<TResult, TContinuationResult> continuation, final Task<TResult> task, Executor executor, final CancellationToken ct) {
        try {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        completionSource.setResult(continuation.then(task));
                    } catch (CancellationException ex) {
                        completionSource.setCancelled();
                    } catch (Exception ex) {
                        completionSource.setError(ex);
                    }
                }
            });
        } catch (Exception ex) {
            completionSource.setError(new AggregateException(ex));
        }
    }
    
    public static <TResult> Task<TResult> forError(Exception error) {
        TaskCompletionSource<TResult> tcs = new TaskCompletionSource<TResult>();
        tcs.setError(error);
        return tcs.getTask();
    }
    
    /**
     * Creates a completed task with the given value.
     */
    public static <TResult> Task<TResult> forResult(TResult result) {
        if (result == null) {
            return (Task<TResult>) NULL_RESULT;
        }
        if (result instanceof Boolean) {
            return (Boolean) result ? (Task<TResult>) TRUE_RESULT : (Task<TResult>) FALSE_RESULT;
        }
        TaskCompletionSource<TResult> tcs = new TaskCompletionSource<TResult>();
        tcs.setResult(result);
        return tcs.getTask();
    }

    /**
     * Returns the stored handler for notifying unobserved task exceptions.
     * @return the unobserved exception handler.
     */
    public static UnobservedExceptionHandler getUnobservedExceptionHandler() {
        return UNOBSERVED_EXCEPTION_HANDLER;
    }

    /**
     * Runs all the continuations (synchronously)
     */
    private void runContinuations() {
        synchronized (lock) {
            for (Continuation<TResult, Void> cont : continuations) {
                try {
                    cont.then(this);
                } catch (RuntimeException re) {
                	throw re;
                } catch (Exception ex) {
                    throw new RuntimeException(ex);
                }
            }
            continuations = null;
        }
    }

    /**
     * Like {@link Task#continueWithOn(Continuation, Executor, CancellationToken)} with {@link java.util.concurrent.Executor} = {@link Task#IMMEDIATE_EXECUTOR}.
     */
    public <TContinuationResult> Task<TContinuationResult> continueWith(Continuation<TResult, TContinuationResult> continuation) {
        return continueWithOn(continuation, IMMEDIATE_EXECUTOR, null);
    }

    /**
     * Adds a continuation that runs on the given executor once this Task completes.
     */
    public <TContinuationResult> Task<TContinuationResult> continueWithOn(final Continuation<TResult, TContinuationResult> continuation, final Executor executor, final CancellationToken ct) {
        boolean completed;
        final TaskCompletionSource<TContinuationResult> completionSource = new TaskCompletionSource<TContinuationResult>();
        
        synchronized (lock) {
            completed = isCompleted();
            if (!completed) {
	            continuations.add(new Continuation<TResult, Void>() {
		            @Override
		            public Void then(Task<TResult> task) {
		            	Task.runContinuation(completionSource, continuation, task, executor, ct);
		            	return null;
		            }
	            });
            }
        }

        if (completed) {
            runContinuation(completionSource, continuation, this, executor, ct);
        }
        
        return completionSource.getTask();
    }

    /**
     * Returns true if this Task has completed, whether with a result, an error or by cancellation.
     */
    public boolean isCompleted() {
        synchronized (lock) {
            return complete;
        }
    }

    /**
     * Returns true if this Task was cancelled.
     */
    public boolean isCancelled() {
        synchronized (lock) {
            return cancelled;
        }
    }

    /**
     * Returns true if this Task failed.
     */
    public boolean isFaulted() {
        synchronized (lock) {
            return getError() != null;
        }
    }

    /**
     * @returns the result of a successful task.
     */
    public TResult getResult() {
        synchronized (lock) {
            return result;
        }
    }

    /**
     * Gets the error for this Task. If this task is faulted, it sets the 'observed' flag to
     * true.
     */
    public Exception getError() {
        synchronized (lock) {
            if (error != null) {
                errorObserved = true;

                if (unobservedErrorNotifier != null) {
                    unobservedErrorNotifier.clear();
                    unobservedErrorNotifier = null;
                }
            }

            return error;
        }
    }

    /**
     * Marks this Task as cancelled unless it has already completed.
     */
    boolean trySetCancelled() {
        synchronized (lock) {
            if (complete) {
            	return false;
            }
            complete = true;
            cancelled = true;
            lock.notifyAll();
            runContinuations();
            return true;
        }
    }

    /**
     * Completes this Task with an error unless it has already completed.
     */
    boolean trySetError(Exception error) {
        synchronized (lock) {
            if (complete) {
                return false;
            }
            complete = true;
            this.error = error;
            errorObserved = false;
            lock.notifyAll();
            runContinuations();

            if (!errorObserved && getUnobservedExceptionHandler() != null) {
                unobservedErrorNotifier = new UnobservedErrorNotifier(this);
            }

            return true;
        }
    }

    /**
     * Completes this Task with a result unless it has already completed.
     */
    boolean trySetResult(TResult result) {
        synchronized (lock) {
            if (complete) {
                return false;
            }
            complete = true;
            this.result = result;
            lock.notifyAll();
            runContinuations();
            return true;
        }
    }

    /**
     * Handler consulted when a faulted task's error has not been observed.
     */
    public interface UnobservedExceptionHandler {
		void onUnobservedException(final Task<?> task, final ContinuationSignal signal);
    }
}
