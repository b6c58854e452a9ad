package de.meldalio.entertaintv.smartphone;

import com.google.firebase.FirebaseApp;

import java.io.IOException;
import java.io.UncheckedIOException;

import start.AppStart;

/**
 * The Application that Robolectric runs in the app's place (by its Test- name). Robolectric starts no
 * content provider of the manifest with the process; this does what FirebaseInitProvider does on a
 * phone before the Application's onCreate. The stand-in servers start first, as the app reads its
 * configuration host once.
 */
public class TestVikiApplication extends VikiApplication
{
    @Override
    public void onCreate()
    {
        try
        {
            AppStart.startServers();
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
        FirebaseApp.initializeApp(this);
        newProcess();
        super.onCreate();
    }

    /** A test after the first runs the app in the same JVM: Picasso's instance goes, as with a new process. */
    private static void newProcess()
    {
        try
        {
            java.lang.reflect.Field singleton = com.squareup.picasso.Picasso.class.getDeclaredField("singleton");
            singleton.setAccessible(true);
            singleton.set(null, null);
        }
        catch (ReflectiveOperationException e)
        {
            throw new IllegalStateException(e);
        }
    }
}
