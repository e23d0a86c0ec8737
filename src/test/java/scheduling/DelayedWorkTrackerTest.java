/*
 * Checks that GreedyScheduler starts work at once when its delay is 0 and otherwise only after the
 * delay has passed. It also checks that DelayedWorkTracker keeps one pending start per work id: a
 * later schedule replaces an earlier one and cancel removes it. Both run through a
 * RunnableScheduler that posts to a Handler on Robolectric's main looper, so delayed starts run
 * only when waitFor advances that looper. Each started work id is appended to started in order.
 */
package scheduling;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DelayedWorkTrackerTest {
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Delays are posted to and removed from the main looper's queue, so cancel withdraws the very
     * runnable that was scheduled.
     */
    private final RunnableScheduler onMainLooper = new RunnableScheduler() {
        @Override
        public void scheduleWithDelay(long delayMs, Runnable runnable) {
            handler.postDelayed(runnable, delayMs);
        }

        @Override
        public void cancel(Runnable runnable) {
            handler.removeCallbacks(runnable);
        }
    };
    private final List<String> started = new ArrayList<>();

    /**
     * Sleeps for the real time, then idles the main looper for the same span, which runs every
     * runnable whose delay has passed by then.
     */
    private void waitFor(long millis) throws InterruptedException {
        Thread.sleep(millis);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void workIsStartedOnceItIsDue() throws Exception {
        GreedyScheduler scheduler = new GreedyScheduler(onMainLooper, started::add);
        // The 0-delay work starts during schedule, and the 300 ms work only after 400 ms of
        // waiting.
        scheduler.schedule(new WorkSpec("now", 0), new WorkSpec("later", 300));
        assertEquals(List.of("now"), started);

        waitFor(400);
        assertEquals(List.of("now", "later"), started);
        // The first log under the tag WM-DelayedWorkTracker is the one for scheduling the delayed
        // work.
        assertEquals("Scheduling work later", ShadowLog.getLogsForTag("WM-DelayedWorkTracker").get(0).msg);
    }

    @Test
    public void reschedulingReplacesAndCancelWithdraws() throws Exception {
        DelayedWorkTracker tracker = new DelayedWorkTracker(new GreedyScheduler(onMainLooper, started::add), onMainLooper);
        tracker.schedule(new WorkSpec("twice", 100));
        // The same id with 150 ms replaces the 100 ms entry, so after 250 ms the work named twice
        // has started only once.
        tracker.schedule(new WorkSpec("twice", 150));
        tracker.schedule(new WorkSpec("withdrawn", 100));
        tracker.cancel("withdrawn");

        waitFor(250);
        assertEquals(List.of("twice"), started);
    }
}
