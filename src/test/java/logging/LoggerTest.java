/*
 * Checks that listeners added to Logger receive every logged line with its tag, Android priority
 * and throwable even while logcat output is switched off, and that removing them stops delivery.
 * Logger is driven only through class-level calls, so the after-method removes the listeners and
 * switches output back on; otherwise a failing test would leave them for the next one.
 */
package logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.util.Log;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The file logs listen to every line, also while logcat output is switched off. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoggerTest {

    @After
    public void reset() {
        Logger.removeListeners();
        Logger.setEnabled(true);
    }

    @Test
    public void listenersGetEveryLineWithItsTagLevelAndThrowable() {
        List<String> lines = new ArrayList<>();
        List<Throwable> throwables = new ArrayList<>();
        // Output is switched off before anything is logged, so each line counted below reaches the
        // listener with logcat disabled.
        Logger.setEnabled(false);
        Logger.addListener((tag, priority, throwable, format, args) -> {
            lines.add(tag + "/" + priority + "/" + Logger.format(format, args));
            throwables.add(throwable);
        });

        IllegalStateException failure = new IllegalStateException("broken");
        Logger.info("Channel", "Saved channels for %s", "user");
        // logException takes no tag, so the line arrives under Logger.DEFAULT_TAG at ERROR
        // priority, with the exception's message "broken" as its text.
        Logger.logException(failure);
        Logger.warn("Auth", failure, "Refresh failed");
        Logger.removeListeners();
        // Logged after removeListeners, so it must not reach the list, which the count of three
        // confirms.
        Logger.debug("Channel", "not heard");

        assertEquals(3, lines.size());
        assertEquals("Channel/" + Log.INFO + "/Saved channels for user", lines.get(0));
        assertEquals(Logger.DEFAULT_TAG + "/" + Log.ERROR + "/broken", lines.get(1));
        assertSame(failure, throwables.get(1));
        assertEquals("Auth/" + Log.WARN + "/Refresh failed", lines.get(2));
        assertSame(failure, throwables.get(2));
    }
}
