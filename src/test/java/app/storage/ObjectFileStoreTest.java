/*
 * Writes a list of strings to a named encrypted file through ObjectFileStore under a Robolectric
 * application context, then reads it back twice. The matching password must return an equal list,
 * and a different password must return null rather than throw.
 */
package app.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

/** Encrypted objects read back with their password only. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ObjectFileStoreTest {

    @Test
    public void encryptedObjectReadsBackOnlyWithItsPassword() {
        Context context = RuntimeEnvironment.getApplication();
        ArrayList<String> channels = new ArrayList<>(Arrays.asList("ARD", "ZDF", "arte"));

        ObjectFileStore.writeEncryptedObject(context, channels, "channels", "secret");

        // The type argument fixes the generic return type. assertEquals compares list contents, so
        // a deserialised copy passes.
        assertEquals(channels, ObjectFileStore.<ArrayList<String>>readEncryptedObject(context, "channels", "secret"));
        assertNull(ObjectFileStore.readEncryptedObject(context, "channels", "wrong"));
    }
}
