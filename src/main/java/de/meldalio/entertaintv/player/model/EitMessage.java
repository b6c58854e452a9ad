/*
 * Builds one event message record on top of the parsed base fields, adding a direction and a
 * presentation time whose source depends on the constructor. The inbound constructor takes the
 * time passed in. The outbound one searches a DASH event stream for an event with the same id and
 * converts its microsecond time to milliseconds. Payloads containing a CDATA marker skip both
 * paths, so the field keeps its sentinel and getPresentationTimeMs falls back to the base value.
 * Each constructor logs the finished object through toString.
 */
package de.meldalio.entertaintv.player.model;

import logging.Logger;

import androidx.media3.extractor.metadata.emsg.EventMessage;

import androidx.media3.exoplayer.dash.manifest.EventStream;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class EitMessage extends EitMessageBase implements Serializable
{
    /******************
     * CONSTANTS
     ******************/

    private static final long serialVersionUID = 9004313890236064819L;
    private static final String TAG = "b";

    /**
     * Formats in the JVM default time zone with an all-numeric pattern.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.GERMANY);

    public enum Direction
    {
        INBOUND("i"),
        OUTBOUND("o");

        Direction(String name)
        {
            this.name = name;
        }

        private final String name;
    }

    /******************
     * VARIABLES
     ******************/

    private long presentationTime = Long.MIN_VALUE;
    private Direction direction;
    private boolean cdata;

    /******************
     * CONSTRUCTORS (from EventMessage and MessageTimeline)
     ******************/

    public EitMessage(long presentationTimeMs, EventMessage em)
    {

        super(em);

        direction = Direction.INBOUND;

        // The payload bytes are decoded with the platform default charset only to look for the
        // CDATA marker.
        if (em.messageData != null && em.messageData.length > 0)
            cdata = new String(em.messageData).contains("<![CDATA[");

        if (!isCdata())
            presentationTime = presentationTimeMs;

        Logger.debug(TAG, "create new [" + direction.name + "]: " + this);
    }


    public static String formatTimestamp(long time)
    {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);

        return DATE_FORMAT.format(calendar.getTime());
    }

    @Override
    public long getPresentationTimeMs()
    {
        // A stored 0 or sentinel falls back to the base value, so a stream time of exactly zero is
        // never returned from here.
        return presentationTime == Long.MIN_VALUE || presentationTime == 0 ? super.getPresentationTimeMs() : presentationTime;
    }

    public String getEventIdText()
    {
        return getEventId();
    }

    public Direction getDirection()
    {
        return direction;
    }

    public boolean isCdata()
    {
        return cdata;
    }

    @Override
    public String toString()
    {
        return String.format("EitMessage{%s eventId=%s, presentationTime=%s, durationMs=%s, messageDurationMs=%s, hasValidPresentationTime=%b, messageData=%s}",
                direction.name, getEventIdText(), formatTimestamp(getPresentationTimeMs()), getTimescale(), getDurationMs(), isCdata(), messageData == null ? "" : messageData);
    }

    /******************
     * CONSTRUCTORS (from EventMessage and MessageTimeline)
     ******************/

    public EitMessage(EventStream messageTimeline, EventMessage em)
    {
        super(em);

        direction = Direction.OUTBOUND;

        if (em.messageData != null && em.messageData.length > 0)
            cdata = new String(em.messageData).contains("<![CDATA[");

        if (!isCdata())
        {
            try
            {
                // Linear scan that takes the first event whose id matches; with no match the time
                // stays unset, e.g. a time of 5000000 us becomes 5000 ms.
                for (int i = 0; i < messageTimeline.events.length; i++)
                {
                    if (messageTimeline.events[i].id == em.id)
                    {
                        this.presentationTime = messageTimeline.presentationTimesUs[i] / 1000;
                        break;
                    }
                }
            }
            catch (Exception e)
            {
                // Any failure in the lookup, such as a times array shorter than the events array,
                // is logged and leaves the time unset.
                Logger.error(TAG, "EitMessage error [" + direction.name + "]: ", e);
            }
        }

        Logger.debug(TAG, "create new [" + direction.name + "]: " + this);
    }
}
