/*
 * Caches the device id in a static field after the first lookup, so the preferences are read at
 * most once per process.
 */
package app.core3;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The id this installation sends as its device id: made once, kept in the app's preferences.
 */
public final class DeviceIdProvider {

    private static final String PREFERENCES = "device_id";
    private static final String KEY_DEVICE_ID = "device_id";

    private static String deviceId;

    private DeviceIdProvider() {
    }

    /**
     * Being synchronized, concurrent first calls cannot each create a different UUID.
     */
    public static synchronized String getDeviceId(Context context) {
        if (deviceId == null) {
            SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
            deviceId = preferences.getString(KEY_DEVICE_ID, null);
            if (deviceId == null) {
                deviceId = UUID.randomUUID().toString();
                // apply writes asynchronously, while the cached field already answers later calls.
                preferences.edit().putString(KEY_DEVICE_ID, deviceId).apply();
            }
        }
        return deviceId;
    }
}
