package de.meldalio.entertaintv.smartphone.utils;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import app.core3.SessionApplication;

/**
 * Intents that hand a text, a URL or an app's store page on to another app. The builders for a URL or a
 * package return null when there is nothing to open.
 */
public final class ShareIntents {

    private static final String STORE_URI = "market://details?id=";

    private ShareIntents() {
    }

    public static Intent createShareIntent(String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        return Intent.createChooser(intent, null);
    }

    public static Intent createViewIntent(String url) {
        return buildUrlIntent(url);
    }

    public static Intent buildUrlIntent(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /** The store page of the given package, to install it. */
    public static Intent buildIntent(String packageId) {
        return createStoreIntent(packageId);
    }

    public static Intent createStoreIntent(String packageId) {
        return TextUtils.isEmpty(packageId) ? null : buildUrlIntent(STORE_URI + packageId);
    }

    /** The store page of this app, for a forced upgrade. */
    public static Intent createUpgradeIntent() {
        return createStoreIntent(SessionApplication.getAppContext().getPackageName());
    }
}
