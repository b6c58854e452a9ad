/*
 * Runs anonymous CallbackTask subclasses and records what their result and failure callbacks
 * deliver. onMain asserts it is on the main looper before recording, so a callback on any other
 * thread fails the test. Robolectric's main looper runs posted work only when idled, so runUntil
 * alternates short sleeps with idling it. The third test covers app.core2's CallbackTask, whose
 * third constructor argument is given null.
 */
package hu.sydator.commons.threading;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

/**
 * The services' async calls: call runs off the main thread, its result or failure reaches the
 * caller's callbacks on the main thread, and a cancelled call reaches neither.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TaskRulesTest {

    /**
     * Values handed to either callback, in arrival order; JUnit creates a new instance, and so an
     * empty list, for each test.
     */
    private final List<Object> delivered = new ArrayList<>();

    @Test
    public void resultAndFailureReachTheCallbacksOnTheMainThread() throws Exception {
        new CallbackTask<String, IOException>(this::onMain, this::onMain) {
            @Override
            public String call(Void... params) {
                // The string records which thread call ran on; finding "in background" shows it
                // ran off the main thread.
                return Looper.myLooper() == Looper.getMainLooper() ? "on main" : "in background";
            }
        }.executeAndReturn();
        IOException failure = new IOException("unreachable");
        new CallbackTask<String, IOException>(this::onMain, this::onMain) {
            @Override
            public String call(Void... params) throws IOException {
                throw failure;
            }
        }.executeAndReturn();

        // Waits for both tasks, one result and one failure.
        runUntil(() -> delivered.size() == 2);

        assertTrue(delivered.contains("in background"));
        assertTrue(delivered.contains(failure));
    }

    @Test
    public void cancelledTaskReachesNoCallback() throws Exception {
        // running signals that call has begun; release holds call until after the cancel, so the
        // cancel hits a task that is mid-call.
        CountDownLatch running = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        Cancellable task = new CallbackTask<String, Exception>(this::onMain, this::onMain) {
            @Override
            public String call(Void... params) throws InterruptedException {
                running.countDown();
                release.await();
                return "done";
            }
        }.executeAndReturn();
        running.await();

        // cancelIfPossible returns true for a task it could cancel.
        assertTrue(TaskCanceller.cancelIfPossible(task));
        release.countDown();
        // A condition that never holds makes runUntil use all 100 rounds, about two seconds,
        // giving a late callback time to arrive.
        runUntil(() -> false);

        assertTrue(delivered.isEmpty());
        // null counts as nothing to cancel and yields true; an object that is not a task yields
        // false.
        assertTrue(TaskCanceller.cancelIfPossible(null));
        assertFalse(TaskCanceller.cancelIfPossible("not a task"));
    }

    @Test
    public void asyncTaskStyleTasksHandOnResultAndFailure() throws Exception {
        new app.core2.CallbackTask<Integer, Exception, Void>(this::onMain, this::onMain, null) {
            @Override
            public Integer call(Void... params) {
                return 42;
            }
        }.executeAndReturn();
        // An unchecked exception thrown by call reaches the failure callback just as the checked
        // one above does.
        IllegalStateException failure = new IllegalStateException("no network");
        new app.core2.CallbackTask<Integer, Exception, Void>(this::onMain, this::onMain, null) {
            @Override
            public Integer call(Void... params) {
                throw failure;
            }
        }.executeAndReturn();

        runUntil(() -> delivered.size() == 2);

        assertTrue(delivered.contains(42));
        assertTrue(delivered.contains(failure));
    }

    private void onMain(Object value) {
        assertSame(Looper.getMainLooper(), Looper.myLooper());
        delivered.add(value);
    }

    /**
     * At most 100 rounds of 20 ms, about two seconds. It returns quietly when time runs out, so
     * callers assert afterwards.
     */
    private static void runUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
