/*
 * Read-only holder for cast receiver settings, filled from serialized data because nothing in this
 * class assigns its fields. Absent integer timeouts and intervals read as 0, absent URL strings
 * read as null, and each getter returns its field unchanged.
 */
package de.meldalio.entertaintv.smartphone.service.model.control;

import app.serialization.SerializedName;

import java.io.Serializable;

public class CastReceiverConfig implements Serializable
{
    private static final long serialVersionUID = -8947837671039587557L;

    private int bookmarkReportingInterval;

    private int castPausedTimeout;

    private int statusReportingInterval;

    private int bookmarkPlayBehindSeconds;

    private int castIdleTimeout;


    /**
     * Mapped from the key spelled VODConfigueURL, so the source key differs from the field name.
     */
    @SerializedName("VODConfigueURL")
    private String vodConfigureURL;

    private String edmHostBaseUrl;

    public int getBookmarkPlayBehindSeconds()
    {
        return bookmarkPlayBehindSeconds;
    }

    public int getBookmarkReportingInterval()
    {
        return bookmarkReportingInterval;
    }

    public int getCastIdleTimeout()
    {
        return castIdleTimeout;
    }

    public int getCastPausedTimeout()
    {
        return castPausedTimeout;
    }

    public String getEdmHostBaseUrl()
    {
        return edmHostBaseUrl;
    }

    public int getStatusReportingInterval()
    {
        return statusReportingInterval;
    }

    public String getVodConfigureURL()
    {
        return vodConfigureURL;
    }
}
