package app.core3;

import android.content.Context;
import android.content.pm.PackageManager;

import hu.sydator.commons.widgets.BoolResources;

/**
 * The device's form factor and the app's version, as the requests and screens report them.
 */
public final class DeviceUtils {

    private DeviceUtils() {
    }

    public static boolean isTablet(Context context) {
        return context.getResources().getBoolean(BoolResources.isTablet);
    }

    /**
     * The versionName of the app's package, or "" when the package manager does not know it.
     */
    public static String getVersionName(Context context) {
        try {
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return versionName != null ? versionName : "";
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getAppVersion(Context context) {
        return getVersionName(context);
    }

    public static String getAppVersionName(Context context) {
        return getVersionName(context);
    }

    public static String getSoftwareVersion(Context context) {
        return getVersionName(context);
    }
}
