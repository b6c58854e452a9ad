/*
 * Holds the time limits of a usage right: purchase time, latest first-use time, license end time
 * and a license duration in hours. Each Date getter parses its string through one shared formatter
 * set to UTC. Text that cannot be parsed is logged and gives null instead of an exception.
 */
package de.meldalio.entertaintv.services.model.vodas.asset.details;

import android.text.TextUtils;

import logging.Logger;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class VodasUsageRight implements Serializable {

    /**
     * The data is in the following format:
     * <p/>
     * 2015-08-19T06:59:08.4375098Z
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSSSSS'Z'",
            Locale.GERMAN);

    static {
        // The pattern treats Z as literal text, not as a zone field, so without this line the
        // times would be read in the device's local zone instead of UTC.
        DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    private static final long serialVersionUID = 8197588174016037592L;

    /**
     * Any exception from parsing, such as text that does not match the pattern, is logged and
     * turned into null, so every Date getter can return null.
     */
    private static Date parseDate(final String string) {
        try {
            return DATE_FORMAT.parse(string);
        } catch (Exception e) {
            Logger.logException(e);
            return null;
        }
    }

    private String firstUseBefore;

    /**
     * Primitive int, so it reads 0 when no value was supplied.
     */
    private int licenseDurationInHours;

    private String licenseEndTime;

    private String purchaseTime;

    /**
     * Tests firstUseBefore but parses licenseEndTime. When firstUseBefore is null or empty the
     * result is null even if licenseEndTime is set; otherwise it gives the same value as
     * getLicenseEndTimeDate().
     */
    public Date getExpirationDate() {
        return TextUtils.isEmpty(firstUseBefore) ? null : parseDate(licenseEndTime);
    }

    public String getFirstUseBefore() {
        return firstUseBefore;
    }

    public Date getFirstUseBeforeDate() {
        return parseDate(firstUseBefore);
    }

    public int getLicenseDurationInHours() {
        return licenseDurationInHours;
    }

    public String getLicenseEndTime() {
        return licenseEndTime;
    }

    public Date getLicenseEndTimeDate() {
        return parseDate(licenseEndTime);
    }

    public String getPurchaseTime() {
        return purchaseTime;
    }

    public Date getPurchaseTimeDate() {
        return parseDate(purchaseTime);
    }

}
