package tracking;

import android.content.Context;

/**
 * Stand-in for the analytics SDK's session tracker (stubs/lib; no registry serves it): the app
 * starts it when a session of the app begins. It keeps when the session started and sends
 * nothing. Called members only.
 */
public class SessionTracker
{
    private static long sessionStart;

    public static void start(Context context)
    {
        sessionStart = System.currentTimeMillis();
    }
}
