/*
 * Describes a maintenance window as an enabled flag, a message, and start and end timestamps
 * stored as strings. The date getters parse those strings on each call with a per-instance
 * formatter set to UTC, and isInMaintenance combines the flag and both parsed dates. Equality and
 * hashing use the raw fields.
 */
package de.meldalio.entertaintv.smartphone.service.model.control;

import logging.Logger;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

public class MaintenanceMode implements Serializable
{
    private static final long serialVersionUID = -8630338123916357050L;

    private String message;
    private String startDate;
    private String endDate;
    private boolean enabled;

    /**
     * The pattern matches Z as a literal character, so the zone comes from the setTimeZone call in
     * the constructor, not from the string.
     */
    private final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault());

    public MaintenanceMode()
    {
        DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        MaintenanceMode that = (MaintenanceMode) o;
        return enabled == that.enabled && Objects.equals(message, that.message) && Objects.equals(startDate, that.startDate) && Objects
                .equals(endDate, that.endDate);
    }

    /**
     * Logs and returns null instead of throwing when parsing fails, as for a malformed string;
     * getStartDate behaves the same way.
     */
    public Date getEndDate()
    {
        try
        {
            return DATE_FORMAT.parse(endDate);
        }
        catch(Exception e)
        {
            Logger.log("MaintenanceMode", e);
            return null;
        }
    }

    public String getMessage()
    {
        return message;
    }

    public Date getStartDate()
    {
        try
        {
            return DATE_FORMAT.parse(startDate);
        }
        catch(Exception e)
        {
            Logger.log("MaintenanceMode", e);
            return null;
        }
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(enabled, message, startDate, endDate);
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    /**
     * The time is in epoch milliseconds and must lie strictly between start and end. For a window
     * from 10:00 to 12:00, both 10:00 and 12:00 give false and 11:00 gives true. An unparseable
     * date or an end before the start also gives false.
     */
    public boolean isInMaintenance(long time)
    {
        if(!isEnabled())
        {
            return false;
        }

        Date start = getStartDate();
        Date end = getEndDate();

        return start != null && end != null && end.getTime() >= start.getTime() && start.getTime() < time && time < end.getTime();
    }
}
