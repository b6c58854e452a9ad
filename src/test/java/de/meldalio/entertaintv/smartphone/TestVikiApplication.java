package de.meldalio.entertaintv.smartphone;

import com.google.firebase.FirebaseApp;

/**
 * The Application that Robolectric runs in the app's place (by its Test- name). Robolectric starts no
 * content provider of the manifest with the process; this does what FirebaseInitProvider does on a
 * phone before the Application's onCreate.
 */
public class TestVikiApplication extends VikiApplication
{
    @Override
    public void onCreate()
    {
        FirebaseApp.initializeApp(this);
        super.onCreate();
    }
}
