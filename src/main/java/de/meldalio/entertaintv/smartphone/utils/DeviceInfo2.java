package de.meldalio.entertaintv.smartphone.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.browser.customtabs.CustomTabsClient;

import app.core3.SessionApplication;

import java.util.Collections;

/**
 * What the device can open: a browser for the purchase pages, Chrome's custom tabs, the app store.
 */
public final class DeviceInfo2 {

    private DeviceInfo2() {
    }

    /**
     * A browser is installed, so the purchase pages can be shown.
     */
    public static boolean isDeviceReady() {
        return canHandle(new Intent(Intent.ACTION_VIEW, Uri.parse("https://")));
    }

    /**
     * Chrome, which BaseActivity binds to, offers the custom tabs service.
     */
    public static boolean supportsCustomTabs() {
        return CustomTabsClient.getPackageName(SessionApplication.getAppContext(), Collections.singletonList("com.android.chrome")) != null;
    }

    /**
     * An app takes the store links that ShareIntents builds.
     */
    public static boolean canOpenStore() {
        return canHandle(ShareIntents.createUpgradeIntent());
    }

    private static boolean canHandle(Intent intent) {
        Context context = SessionApplication.getAppContext();
        return intent != null && context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null;
    }
}
