/*
 * Holds one configuration entry of numeric and string settings, with no setters, and derives
 * further values from them. The timeFrame string is split at a dash into a start part and an end
 * part, and isActive and lockType are turned into booleans.
 */
package de.meldalio.entertaintv.services.model.huawei;

import android.text.TextUtils;

import java.io.Serializable;

public class HuaweiParentalCtrlCfg implements Serializable
{
    private int       activeEnhancedPCONPINChecking;
    private int       comfortFeatureMode;
    private int       contentTypeforComfortfeature;
    private String    editable;
    private int       enableEnhancedPCONPINChecking;
    private int       isActive;
    private String    lockType;
    private String    name;
    private int       timeDuration;
    private String    timeFrame;

    public int getActiveEnhancedPCONPINChecking()
    {
        return activeEnhancedPCONPINChecking;
    }

    public int getComfortFeatureMode()
    {
        return comfortFeatureMode;
    }

    public int getContentTypeforComfortfeature()
    {
        return contentTypeforComfortfeature;
    }

    public String getEditable()
    {
        return editable;
    }

    public int getEnableEnhancedPCONPINChecking()
    {
        return enableEnhancedPCONPINChecking;
    }

    /**
     * Returns the text after the first dash, so "20:00-06:00" gives "06:00". A null, empty or
     * dash-less timeFrame returns "" instead of being split.
     */
    public String getEndTimeFrame()
    {
        if (TextUtils.isEmpty(timeFrame) || !timeFrame.contains("-"))
        {
            return "";
        }
        return timeFrame.split("-")[1];
    }

    public int getIsActive()
    {
        return isActive;
    }

    public String getLockType()
    {
        return lockType;
    }

    public String getName()
    {
        return name;
    }

    /**
     * Returns the text before the first dash, so "20:00-06:00" gives "20:00". A leading dash, as
     * in "-06:00", gives "".
     */
    public String getStartTimeFrame()
    {
        if (TextUtils.isEmpty(timeFrame) || !timeFrame.contains("-"))
            return "";
        return timeFrame.split("-")[0];
    }

    public int getTimeDuration()
    {
        return timeDuration;
    }

    public String getTimeFrame()
    {
        return timeFrame;
    }

    /**
     * True only for exactly 1. Both 0, the default when the field was never set, and any other
     * number count as off.
     */
    public boolean isActiveOn()
    {
        return 1 == isActive;
    }

    /**
     * Calling equalsIgnoreCase on the literal makes the check null-safe, so a missing lockType
     * yields false rather than an exception.
     */
    public boolean isLockTypeOn()
    {
        return "1".equalsIgnoreCase(lockType);
    }
}
