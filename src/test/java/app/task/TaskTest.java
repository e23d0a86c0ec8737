/*
 * Exercises Task, which holds the outcome of a callable run by callOn on a chosen executor, as a
 * result, an error or a cancellation, and lets continueWith chain a function that receives the
 * finished task. The tests use three executors: a direct one that runs inline, the UI executor
 * that posts to the main looper, which Robolectric only drains on idle, and the background
 * executor, with latches to fix the order. They also check that completed tasks for null and
 * booleans are shared instances, and that a deep chain of continuations begun on one thread moves
 * to another after 15 levels.
 */
package app.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TaskTest {
    /**
     * Runs each command on the calling thread, so a task built on it is already finished when
     * callOn returns.
     */
    private static final Executor DIRECT = Runnable::run;

    @Test
    public void callableIsContinuedOnEachExecutor() throws Exception {
        Task<Integer> doubled = Task.callOn(() -> 21, DIRECT).continueWith(task -> task.getResult() * 2);
        assertTrue(doubled.isCompleted());
        assertEquals(Integer.valueOf(42), doubled.getResult());

        List<Thread> ran = new ArrayList<>();
        Task<String> onUi = Task.callOn(() -> {
            ran.add(Thread.currentThread());
            return "ui";
        }, Task.UI_EXECUTOR);
        assertFalse(onUi.isCompleted());
        // The callable is only posted to the main looper, which Robolectric holds; it runs here,
        // on the looper's thread, when the looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("ui", onUi.getResult());
        assertEquals(Looper.getMainLooper().getThread(), ran.get(0));

        // A continuation added while the task is pending runs when the background work completes.
        CountDownLatch release = new CountDownLatch(1);
        CountDownLatch done = new CountDownLatch(1);
        Task<Integer> pending = Task.callOn(() -> {
            // The callable blocks until released, so the continuation below is attached while the
            // task is still pending, not after it completed.
            release.await(5, TimeUnit.SECONDS);
            return 7;
        }, Task.BACKGROUND_EXECUTOR);
        Task<Integer> next = pending.continueWith(task -> {
            done.countDown();
            return task.getResult() + 1;
        });
        release.countDown();
        // The continuation runs off the test thread, so the test waits on the latch before looking
        // at its result.
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals(Integer.valueOf(8), next.getResult());
    }

    @Test
    public void errorsAndCancellationReachTheTaskAndItsContinuations() {
        IOException failure = new IOException("no paper");
        Task<Object> failed = Task.callOn(() -> {
            throw failure;
        }, DIRECT);
        assertTrue(failed.isFaulted());
        assertSame(failure, failed.getError());
        Task<String> seen = failed.continueWith(task -> "saw " + task.getError().getMessage());
        assertEquals("saw no paper", seen.getResult());

        Task<Object> cancelled = Task.callOn(() -> {
            // A CancellationException thrown by the callable marks the task cancelled rather than
            // faulted, and the same holds for a continuation that throws one.
            throw new CancellationException();
        }, DIRECT);
        assertTrue(cancelled.isCancelled());
        assertFalse(cancelled.isFaulted());
        assertTrue(cancelled.continueWith(task -> {
            throw new CancellationException();
        }).isCancelled());

        IllegalStateException broken = new IllegalStateException("step");
        assertSame(broken, Task.forResult("x").continueWith(task -> {
            throw broken;
        }).getError());

        RejectedExecutionException refused = new RejectedExecutionException("full");
        // This executor refuses by throwing; callOn still returns a task, whose error is an
        // AggregateException with the refusal as its cause.
        Task<Object> rejected = Task.callOn(() -> "never", command -> {
            throw refused;
        });
        assertTrue(rejected.getError() instanceof AggregateException);
        assertSame(refused, rejected.getError().getCause());
        assertSame(failure, Task.forError(failure).getError());
    }

    @Test
    public void completedTasksAreSharedAndDeepContinuationsMoveOffTheThread() throws Exception {
        // forResult hands back one cached task for null, one for true and one for false, so
        // identity comparison holds across calls.
        assertSame(Task.forResult(null), Task.forResult(null));
        assertSame(Task.forResult(true), Task.forResult(Boolean.TRUE));
        assertNotSame(Task.forResult(true), Task.forResult(false));
        assertEquals("text", Task.forResult("text").getResult());

        List<Thread> threads = Collections.synchronizedList(new ArrayList<>());
        CountDownLatch deepest = new CountDownLatch(1);
        nest(Task.forResult(0), 20, threads, deepest);
        assertTrue(deepest.await(5, TimeUnit.SECONDS));
        assertEquals(20, threads.size());
        // The first 15 continuations run inline on the test thread and the 16th is handed to
        // another thread; the chain still goes on to all 20 levels and the deepest counts the
        // latch down.
        for (int i = 0; i < 15; i++) {
            assertSame(Thread.currentThread(), threads.get(i));
        }
        assertNotSame(Thread.currentThread(), threads.get(15));
    }

    /**
     * Each continuation attaches the next one to the completed task it was given, so without a
     * hand-off the calls would nest ever deeper on the same stack until left reaches 1.
     */
    private static void nest(Task<Integer> task, int left, List<Thread> threads, CountDownLatch deepest) {
        task.continueWith(t -> {
            threads.add(Thread.currentThread());
            if (left > 1) {
                nest(t, left - 1, threads, deepest);
            } else {
                deepest.countDown();
            }
            return null;
        });
    }
}
