/*
 * Device-reset state with a current count, a maximum, the last reset time and a reset action. Both
 * timestamps arrive as strings. The AsDate getters turn them into Date objects through one UTC
 * parser per instance and return null on failure. The parser's time zone is set in an instance
 * initializer, so every constructed object parses in UTC.
 */
package de.meldalio.entertaintv.services.model.huawei.settings;

import logging.Logger;

import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasHttpAction;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class HuaweiDcamDevices implements Serializable {
    /**
     * Compared against maximumCount by callers; this class does not enforce any bound between
     * them.
     */
    private int count;
    private String lastReset;
    private int maximumCount;
    private VodasHttpAction reset;
    /**
     * Kept apart from resetDisallowedUntil, so a caller may need to check both.
     */
    private boolean resetAllowed;
    private String resetDisallowedUntil;

    /**
     * One parser per instance, shared by both date getters. It reads up to whole seconds in UTC;
     * the fractional part and the trailing Z are not parsed.
     */
    private SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.GERMANY);

    {
        // Without this line the parser would use the JVM default zone and shift every parsed
        // instant by that zone's offset.
        DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    public int getCount() {
        return count;
    }

    public String getLastReset() {
        return lastReset;
    }

    /**
     * When lastReset is null or does not match the pattern, parse throws. The exception is logged
     * and null is returned, so callers must handle a null Date.
     */
    public Date getLastResetAsDate() {
        try {
            return DATE_FORMAT.parse(lastReset);
        } catch (Exception e) {
            Logger.logException(e);
        }

        return null;
    }

    public int getMaximumCount() {
        return maximumCount;
    }

    public VodasHttpAction getReset() {
        return reset;
    }

    public String getResetDisallowedUntil() {
        return resetDisallowedUntil;
    }

    /**
     * Uses the same shared parser and the same null-on-failure path as getLastResetAsDate.
     */
    public Date getResetDisallowedUntilAsDate() {
        try {
            return DATE_FORMAT.parse(resetDisallowedUntil);
        } catch (Exception e) {
            Logger.logException(e);
        }

        return null;
    }

    public boolean isResetAllowed() {
        return resetAllowed;
    }
}
