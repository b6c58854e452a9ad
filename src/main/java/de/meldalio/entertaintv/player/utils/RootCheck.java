package de.meldalio.entertaintv.player.utils;

import java.io.File;

/**
 * Tells whether the device is rooted: an su binary lies in one of the usual system paths.
 * Downloads are refused on rooted devices.
 */
public final class RootCheck {

    private static final String[] SU_PATHS = {
            "/system/bin/su", "/system/xbin/su", "/sbin/su", "/su/bin/su", "/system/sd/xbin/su", "/data/local/xbin/su", "/data/local/bin/su"
    };

    private RootCheck() {
    }

    public static boolean isRooted() {
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
