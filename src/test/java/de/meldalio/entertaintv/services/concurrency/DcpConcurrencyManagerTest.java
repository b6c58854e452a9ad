/*
 * Checks DcpConcurrencyManager against an in-memory StreamConcurrencyService. Its async calls
 * record their name and stream id in calls and answer at once on the calling thread, while
 * lockError switches lockStream from success to failure. The listener keeps every reported error
 * in errors. One test locks, lets the main looper run, unlocks and then advances five minutes,
 * then repeats the lock with two kinds of failure, and finally uses a manager built with false.
 */
package de.meldalio.entertaintv.services.concurrency;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;

import app.concurrency.ConcurrencyListener;
import app.core3.Callback;

import de.meldalio.entertaintv.services.definition.StreamConcurrencyService;
import de.meldalio.entertaintv.services.model.huawei.streamconcurrency.HeartbeatResponse;
import de.meldalio.entertaintv.services.model.huawei.streamconcurrency.LockResponse;
import de.meldalio.entertaintv.services.model.huawei.streamconcurrency.Terminal;
import de.meldalio.entertaintv.services.model.sam3.Sam3Tokens;

import hu.sydator.commons.threading.Cancellable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** A DCP lock keeps a heartbeat for its stream until unlocked; only the stream limit reaches the listener. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DcpConcurrencyManagerTest {

    private final List<String> calls = new ArrayList<>();
    private final List<ConcurrencyException> errors = new ArrayList<>();
    /**
     * While null, lockStream succeeds with stream "s1".
     */
    private ConcurrencyException lockError;

    private final StreamConcurrencyService service = new StreamConcurrencyService() {
        @Override public void initUrl(String url) {}
        @Override public List<Terminal> getTerminals() { return null; }
        @Override public Sam3Tokens getValidDcpToken() { return null; }
        @Override public StreamConcurrencyAsync async() {
            return new StreamConcurrencyAsync() {
                // Answers before returning, so the manager gets its result inside the call to
                // lock.
                @Override public Cancellable lockStream(Callback<LockResponse> result, Callback<ConcurrencyException> error) {
                    calls.add("lock");
                    if (lockError != null) {
                        error.accept(lockError);
                    } else {
                        LockResponse response = new LockResponse();
                        // Heartbeats and unlocks must carry this id.
                        response.streamId = "s1";
                        response.heartbeatInterval = 30;
                        result.accept(response);
                    }
                    return null;
                }
                // Only records the call; its callbacks are never invoked.
                @Override public Cancellable sendHeartbeat(String id, Callback<HeartbeatResponse> callback, Callback<ConcurrencyException> error) {
                    calls.add("heartbeat " + id);
                    return null;
                }
                @Override public Cancellable unlockStream(String id, Callback<Void> result, Callback<ConcurrencyException> error) {
                    calls.add("unlock " + id);
                    // Completes the unlock at once.
                    result.accept(null);
                    return null;
                }
                @Override public Cancellable getTerminals(Callback<List<Terminal>> result, Callback<ConcurrencyException> error) { return null; }
            };
        }
    };

    private final ConcurrencyListener listener = new ConcurrencyListener() {
        @Override public void onConcurrencyError(ConcurrencyException exception) { errors.add(exception); }
        @Override public void onConcurrencyReset() {}
    };

    @Test
    public void lockBeatsUntilUnlockAndReportsOnlyTheStreamLimit() {
        DcpConcurrencyManager manager = new DcpConcurrencyManager(service, true, listener);
        manager.lock();
        // idle runs only the tasks that are already due, so the one heartbeat expected below is
        // the one sent right after locking.
        shadowOf(Looper.getMainLooper()).idle();
        manager.unlock();
        // Five minutes with the stream unlocked would add further heartbeats to calls if they kept
        // running.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMinutes(5));
        assertEquals(java.util.Arrays.asList("lock", "heartbeat s1", "unlock s1"), calls);

        lockError = new ConcurrencyException(ConcurrencyException.ErrorType.GENERAL, "x");
        manager.lock();
        // A general lock failure does not reach the listener.
        assertTrue(errors.isEmpty());
        lockError = new ConcurrencyException(ConcurrencyException.ErrorType.DCP_STREAM_LIMIT_REACHED, "limit");
        manager.lock();
        // Only the stream-limit failure is reported, once.
        assertEquals(1, errors.size());

        calls.clear();
        // A manager built with false makes no lock call at all.
        new DcpConcurrencyManager(service, false, listener).lock();
        assertTrue(calls.isEmpty());
    }
}
