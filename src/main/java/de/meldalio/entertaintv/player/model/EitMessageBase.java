/*
 * Copies a few fields of a media3 event message and parses its payload as comma-separated
 * KEY=VALUE pairs into typed fields. These are a hex event id, decimal flag and status, hex DES_BB
 * and DES_BC, a parsed duration and raw strings for the rest. When the payload holds a CDATA
 * marker only the text inside it is parsed and kept. Equality and hashing use just event id,
 * duration and DES_55.
 */
package de.meldalio.entertaintv.player.model;

import androidx.media3.extractor.metadata.emsg.EventMessage;

import duration.DurationParser;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Objects;

public class EitMessageBase implements Serializable
{
    /******************
     * CONSTANTS
     ******************/

    private static final long serialVersionUID = 6726721933853786565L;
    private static final int FLAG128 = 128;

    /******************
     * VARIABLES
     ******************/

    private final String schemeIdUri;
    private final String value;
    private final long timescale;
    private final long presentationTimeUs;

    private final String eventId;
    private final String version;
    private final int flags;
    private final String startTime;
    private final long durationMs;
    private final int status;
    private final String des4dValue;
    private final Integer desBbValue;
    private final Integer desBcValue;
    private final String des55Value;

    protected final String messageData;

    /******************
     * CONSTRUCTORS
     ******************/

    public EitMessageBase(EventMessage em)
    {
        this.schemeIdUri = em.schemeIdUri;
        this.value = em.value;
        this.timescale = em.durationMs;
        this.presentationTimeUs = em.id;

        String messageData = em.messageData != null && em.messageData.length > 0 ? new String(em.messageData) : null;
        HashMap<String, String> properties = new HashMap<>();

        if (messageData != null)
        {
            // Keeps the text between the nine-character marker and the first ']', e.g.
            // <![CDATA[EVENTID=1A,FLAG=3]]> yields EVENTID=1A,FLAG=3.
            if (messageData.contains("<![CDATA["))
            {
                // extract CDATA section
                this.messageData = messageData.substring(messageData.indexOf("<![CDATA[") + 9, messageData.indexOf(']'));
            }
            else
            {
                this.messageData = messageData;
            }

            for (String part : this.messageData.split(","))
            {
                // Only pairs that split into exactly two parts are kept, so A= and A=b=c are
                // dropped; a repeated key keeps its last value.
                String[] mapEntry = part.split("=");

                if (mapEntry.length == 2)
                    properties.put(mapEntry[0], mapEntry[1]);
            }
        }
        else
        {
            this.messageData = "";
        }

        String eventIdStr = properties.get("EVENTID");

        // The hex id is stored as a decimal string, e.g. 1A becomes 26; a missing id gives 0,
        // while malformed hex throws from the constructor.
        this.eventId = String.valueOf(eventIdStr == null ? 0 : Integer.parseInt(eventIdStr, 16));
        this.version = properties.get("VERSION");
        this.flags = parseOptionalInt(properties.get("FLAG"), 10, 0);
        this.startTime = properties.get("STARTTIME");
        this.durationMs = DurationParser.parse(properties.get("DURATION"));
        this.status = parseOptionalInt(properties.get("STATUS"), 10, 0);
        this.des4dValue = properties.get("DES_4D");
        // Hex, so DES_BB=80 parses to 128 and sets the bit hasFlag128 looks for.
        this.desBbValue = parseOptionalInt(properties.get("DES_BB"), 16, null);
        this.desBcValue = parseOptionalInt(properties.get("DES_BC"), 16, null);
        this.des55Value = properties.get("DES_55");
    }

    /**
     * True only when every bit of check is set in v; null counts as unset. For v=129 and
     * check=128, 129&128 is 128, so the result is true.
     */
    private boolean testBit(Integer v, int check)
    {
        return v != null && ((v & check) == check);
    }

    /**
     * A missing key passes null, which Integer.parseInt rejects with NumberFormatException, so
     * absent and malformed values both give the default.
     */
    private Integer parseOptionalInt(String string, int radix, Integer defaultValue)
    {
        try
        {
            return Integer.parseInt(string, radix);
        }
        catch (NumberFormatException e)
        {
            return defaultValue;
        }
    }

    public long getTimescale()
    {
        return timescale;
    }

    public String getDes55Value()
    {
        return this.des55Value;
    }

    public long getDurationMs()
    {
        return durationMs;
    }

    public String getEventId()
    {
        return eventId;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (!(obj instanceof EitMessageBase))
            return false;

        EitMessageBase r = (EitMessageBase) obj;

        // Two null DES_55 values count as equal; together with hashCode mapping null to empty,
        // equal objects get equal hashes.
        boolean des55nullmismatch = this.des55Value == null && r.des55Value != null ||
                this.des55Value != null && !this.des55Value.equals(r.des55Value);

        return this.eventId.equals(r.eventId) &&
                this.durationMs == r.durationMs &&
                !des55nullmismatch;
    }

    /**
     * Integer division truncates, so 1999 gives 1.
     */
    public long getPresentationTimeMs()
    {
        return presentationTimeUs / 1000;
    }

    /**
     * A present DES_BC decides alone unless ignoreDesBc is true, so DES_BC=01 with DES_BB=80 gives
     * false; only an absent DES_BC falls back to DES_BB.
     */
    public boolean hasFlag128(boolean ignoreDesBc)
    {
        if (!ignoreDesBc && this.desBcValue != null)
            return testBit(this.desBcValue, FLAG128); // only true if bit 128 in DES_BC is set

        // fallback
        return testBit(this.desBbValue, FLAG128); // only true if bit 128 in DES_BB is set
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(this.eventId, this.durationMs, this.des55Value == null ? "" : this.des55Value);
    }
}
