package start;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowPausedLooper;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Before each test's Application: Robolectric runs the tests of a class in one process, where a phone starts a
 * new process for each run, so the app of the test before may still be finishing work on its threads (a page's
 * lanes still loading) and posting the results to the main looper, where they would reach the next test's
 * screens with the old one's views. This waits, at most 10 s, until no thread runs the app's own code, and
 * then empties the loopers as Robolectric does after a test.
 */
public class RestBetweenTests implements TestEnvironmentLifecyclePlugin
{
    private static final Map<String, Boolean> APP_CLASSES = new HashMap<>();

    @Override
    public void onSetupApplicationState()
    {
        long end = System.currentTimeMillis() + 10000;
        for (int quiet = 0; quiet < 3 && System.currentTimeMillis() < end; quiet = appRuns() ? 0 : quiet + 1)
        {
            try
            {
                Thread.sleep(50);
            }
            catch (InterruptedException e)
            {
                Thread.currentThread().interrupt();
                return;
            }
        }
        ShadowPausedLooper.resetLoopers();
    }

    /** Whether a thread other than this one runs (or waits for an answer in) a class of the app's build. */
    private static boolean appRuns()
    {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet())
        {
            if (thread.getKey() == Thread.currentThread() || thread.getKey().getState() != Thread.State.RUNNABLE)
            {
                continue;
            }
            for (StackTraceElement frame : thread.getValue())
            {
                if (APP_CLASSES.computeIfAbsent(frame.getClassName(), RestBetweenTests::inAppBuild))
                {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean inAppBuild(String className)
    {
        int inner = className.indexOf('$');
        URL file = ClassLoader.getSystemResource((inner < 0 ? className : className.substring(0, inner)).replace('.', '/') + ".class");
        return file != null && file.getPath().contains("/target/classes/");
    }
}
