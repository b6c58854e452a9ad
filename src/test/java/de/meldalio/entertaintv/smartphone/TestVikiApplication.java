package de.meldalio.entertaintv.smartphone;

import com.google.firebase.FirebaseApp;
import com.squareup.picasso.Picasso;

import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.UncheckedIOException;

import org.robolectric.util.ReflectionHelpers;

import de.meldalio.entertaintv.smartphone.utils.Navigator;
import de.meldalio.entertaintv.smartphone.utils.TimedFlag;
import start.AppStart;

/**
 * The Application that Robolectric runs in the app's place (by its Test- name). Robolectric starts no
 * content provider of the manifest with the process; this does what FirebaseInitProvider does on a
 * phone before the Application's onCreate. The stand-in servers start first, as the app reads its
 * configuration host once. Robolectric creates the Application anew for each test in one process,
 * where a phone starts a new process: Picasso's process-wide instance is let go, and the navigator's
 * pending page and flag.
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
        ReflectionHelpers.setStaticField(Picasso.class, "singleton", null);
        // so is the navigation's pending page request and its flag, whose reset was posted to the
        // looper of the test before (Robolectric drops its queue)
        ReflectionHelpers.setStaticField(Navigator.class, "pendingRequest", null);
        TimedFlag.getInstance().reset();
        super.onCreate();
    }
}
