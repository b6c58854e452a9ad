package de.meldalio.entertaintv.smartphone;

import com.google.firebase.FirebaseApp;
import com.squareup.picasso.Picasso;

import org.robolectric.util.ReflectionHelpers;

/**
 * The Application that Robolectric runs in the app's place (by its Test- name). Robolectric starts no
 * content provider of the manifest with the process; this does what FirebaseInitProvider does on a
 * phone before the Application's onCreate. Robolectric creates the Application anew for each test
 * in one process, where a phone starts a new process: Picasso's process-wide instance is let go.
 */
public class TestVikiApplication extends VikiApplication
{
    @Override
    public void onCreate()
    {
        FirebaseApp.initializeApp(this);
        ReflectionHelpers.setStaticField(Picasso.class, "singleton", null);
        super.onCreate();
    }
}
