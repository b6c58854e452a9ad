package de.meldalio.entertaintv.smartphone.utils;

import android.app.Activity;

/**
 * Opens other apps' screens for the app's dialogs.
 */
final class ActivityNavigator {

    private ActivityNavigator() {
    }

    /**
     * The store page of Chrome, the browser that BaseActivity's custom tabs bind to, for a device
     * without a browser.
     */
    static void openPlayStore(Activity activity) {
        activity.startActivity(ShareIntents.createStoreIntent("com.android.chrome"));
    }
}
