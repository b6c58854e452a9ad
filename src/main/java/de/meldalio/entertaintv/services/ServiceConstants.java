package de.meldalio.entertaintv.services;

import de.meldalio.entertaintv.services.util.ServiceTools;

import app.core3.DeviceUtils;

import app.core3.SessionApplication;

/**
 * Generic service constants.
 */
public class ServiceConstants
{
    /**
     * Platform id for making requests.
     */
    public static final String PLATFORM_ID = DeviceUtils.isTablet(SessionApplication.getAppContext()) ? "AndroidPad_A" : "AndroidPhone_A";

    public static final String TERMINAL_TYPE = PLATFORM_ID;

    /**
     * Client ID for making requests.
     */
    public static final String CLIENT_ID = ServiceTools.md5("S" + SessionApplication.getAppContext().getPackageName());

    public static final String[] PLACEHOLDER_VALUES = {"unknown", "Unbekannt", "-1", "null"};

    /**
     * Converts stream quality to code known by the backend.
     */
    public static String toQualityCode(String quality)
    {
        // A null quality throws NullPointerException from the string switch. Any value other than
        // "SD" or "HD" maps to "0", the same as SD.
        switch (quality)
        {
            case "SD":
                return "0";

            case "HD":
                return "1";
        }

        return "0";
    }
}
