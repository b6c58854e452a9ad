/*
 * Application base that stores the application context in a static field during onCreate and
 * derives session hooks from a ForegroundDetector. On foreground it records the start time and
 * calls onSessionStart. On background it reports the elapsed time through onSessionDuration and
 * then calls onSessionEnd. Subclasses override the empty hooks.
 */
package app.core3;

import android.app.Application;
import android.content.Context;

public class SessionApplication extends Application {

    private long sessionStartMillis;

    /**
     * Null until onCreate runs.
     */
    private static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    protected void onSessionStart() {}

    protected void onSessionEnd() {}

    protected void onSessionDuration(long millis) {}

    @Override
    public void onCreate() {
        super.onCreate();

        appContext = getApplicationContext();

        registerActivityLifecycleCallbacks(new ForegroundDetector() {
            @Override
            public void onBecameForeground() {
                sessionStartMillis = System.currentTimeMillis();
                onSessionStart();
            }

            @Override
            public void onBecameBackground() {
                long sessionEndMillis = System.currentTimeMillis();
                long sessionDurationMillis;
                // Reports 0 when no start was recorded or the clock did not move forward, so the
                // duration is never negative.
                if (0 < sessionStartMillis && sessionStartMillis < sessionEndMillis) {
                    sessionDurationMillis = sessionEndMillis - sessionStartMillis;
                }
                else {
                    sessionDurationMillis = 0;
                }

                onSessionDuration(sessionDurationMillis);

                onSessionEnd();
            }
        });
    }

}
