/*
 * A static logging front end whose many level-named methods all funnel into write(), which sorts a
 * loose argument list into tag, format, format arguments and at most one Throwable. Each line
 * first goes to the registered listeners with the format still unapplied, then, only while logging
 * is enabled, is formatted, given the throwable's stack trace and printed through
 * android.util.Log. Listeners and the enabled flag are static state shared by every thread.
 */
package logging;

import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.IllegalFormatException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

/**
 * The app's static logger. Every method takes the same loose arguments its callers pass:
 * an optional tag first (when more than one argument is given), then a message or format
 * string, its format arguments, and at most one Throwable anywhere after the tag.
 * Lines go to android.util.Log while enabled; listeners get every line, enabled or not.
 */
public final class Logger {

    /**
     * Gets the raw format and its arguments, not the formatted text, so a listener has to apply
     * them itself.
     */
    public interface Listener {
        void onLog(String tag, int priority, Throwable throwable, String format, Object... args);
    }

    static final String DEFAULT_TAG = "App";

    /**
     * Copy-on-write, so a listener added, or the list cleared, while write() iterates on another
     * thread does not disturb that iteration.
     */
    private static final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private static volatile boolean enabled = true;

    private Logger() {
    }

    public static void setEnabled(boolean enabled) {
        Logger.enabled = enabled;
    }

    public static void addListener(Listener listener) {
        listeners.add(listener);
    }

    public static void removeListeners() {
        listeners.clear();
    }

    public static void verbose(Object... args) { write(Log.VERBOSE, args); }
    public static void v(Object... args) { write(Log.VERBOSE, args); }
    public static void logVerbose(Object... args) { write(Log.VERBOSE, args); }

    public static void debug(Object... args) { write(Log.DEBUG, args); }
    public static void d(Object... args) { write(Log.DEBUG, args); }
    public static void log(Object... args) { write(Log.DEBUG, args); }
    public static void logDebug(Object... args) { write(Log.DEBUG, args); }
    public static void debugMessage(Object... args) { write(Log.DEBUG, args); }
    public static void debugFormat(Object... args) { write(Log.DEBUG, args); }
    public static void print(Object... args) { write(Log.DEBUG, args); }
    public static void logValues(Object... args) { write(Log.DEBUG, args); }
    public static void logFormatted(Object... args) { write(Log.DEBUG, args); }
    public static void logEvent(Object... args) { write(Log.DEBUG, args); }

    /**
     * Level 1 is the most severe (error) and 5 the least (verbose).
     */
    public static void log(int level, Throwable throwable, Supplier<String> message) {
        // Maps level to an android.util.Log priority as 7 - level, clamped to VERBOSE..ERROR:
        // level 1 gives 6 (ERROR), 3 gives 4 (INFO), 5 gives 2 (VERBOSE), while 0 and 9 clamp to
        // ERROR and VERBOSE. The supplier runs even when logging is disabled. Putting the
        // throwable first keeps the default tag, since write() takes a tag only from a leading
        // CharSequence.
        write(Math.max(Log.VERBOSE, Math.min(Log.ERROR, 7 - level)),
                throwable == null ? new Object[] {message.get()} : new Object[] {throwable, message.get()});
    }

    public static void info(Object... args) { write(Log.INFO, args); }
    public static void i(Object... args) { write(Log.INFO, args); }

    public static void warn(Object... args) { write(Log.WARN, args); }
    public static void w(Object... args) { write(Log.WARN, args); }
    public static void warning(Object... args) { write(Log.WARN, args); }
    public static void logWarning(Object... args) { write(Log.WARN, args); }

    public static void error(Object... args) { write(Log.ERROR, args); }
    public static void e(Object... args) { write(Log.ERROR, args); }
    public static void logError(Object... args) { write(Log.ERROR, args); }
    public static void exception(Object... args) { write(Log.ERROR, args); }
    public static void logException(Object... args) { write(Log.ERROR, args); }
    public static void logExceptionWithMessage(Object... args) { write(Log.ERROR, args); }
    public static void logTaggedException(Object... args) { write(Log.ERROR, args); }
    public static void logThrowable(Object... args) { write(Log.ERROR, args); }
    public static void logFailure(Object... args) { write(Log.ERROR, args); }
    public static void logStackTrace(Object... args) { write(Log.ERROR, args); }
    public static void trace(Object... args) { write(Log.ERROR, args); }
    public static void report(Object... args) { write(Log.ERROR, args); }
    public static void crash(Object... args) { write(Log.ERROR, args); }

    private static void write(int priority, Object[] args) {
        if (args == null) {
            args = new Object[] {null};
        }
        int first = 0;
        String tag = DEFAULT_TAG;
        // A lone argument is always the message, never the tag: info("x") logs "x" under
        // DEFAULT_TAG, while info("Net", "x") logs "x" under "Net".
        if (args.length > 1 && args[0] instanceof CharSequence) {
            tag = args[0].toString();
            first = 1;
        }
        Throwable throwable = null;
        String format = null;
        List<Object> formatArgs = new ArrayList<>();
        for (Object arg : Arrays.asList(args).subList(first, args.length)) {
            // Only the first Throwable is taken out; a later one becomes the format or a format
            // argument. Thus warn(TAG, e, "failed") and warn(TAG, "failed", e) give the same line.
            if (throwable == null && arg instanceof Throwable) {
                throwable = (Throwable) arg;
            } else if (format == null) {
                format = String.valueOf(arg);
            } else {
                formatArgs.add(arg);
            }
        }
        // With no message the throwable's message serves, and a throwable whose message is null
        // yields the text "null".
        if (format == null) {
            format = throwable != null ? String.valueOf(throwable.getMessage()) : "";
        }
        Object[] values = formatArgs.toArray();
        // Listeners are told before the enabled check, so they see lines even while printing is
        // off.
        for (Listener listener : listeners) {
            listener.onLog(tag, priority, throwable, format, values);
        }
        if (enabled) {
            String message = format(format, values);
            if (throwable != null) {
                message += "\n" + Log.getStackTraceString(throwable);
            }
            Log.println(priority, tag, message);
        }
    }

    static String format(String format, Object... values) {
        // Without arguments the text is returned as is, so a message holding a literal '%' never
        // goes through String.format.
        if (values.length == 0) {
            return format;
        }
        try {
            return String.format(format, values);
        } catch (IllegalFormatException e) {
            return format + " " + Arrays.toString(values);
        }
    }
}
