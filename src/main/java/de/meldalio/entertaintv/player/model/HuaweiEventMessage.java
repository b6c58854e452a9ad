/*
 * Maps an ExoPlayer EventMessage into an immutable, serializable value whose payload is read as
 * comma-separated KEY=VALUE pairs. The constructor copies the message's id, duration, value and
 * scheme, decodes the payload bytes, and cuts out any CDATA content. It then splits the payload
 * into a key map and parses EVENTID, FLAG, STATUS, DES_BB and DES_BC as integers, DURATION through
 * DurationParser, and the remaining keys as raw strings. isBlackedOut tests a bit in DES_BC or
 * DES_BB, and equality is keyed on event id, duration and DES_55.
 */
package de.meldalio.entertaintv.player.model;

import com.google.android.exoplayer2.metadata.emsg.EventMessage;

import duration.DurationParser;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * HuaweiEventMessage is the mapped version of a {@link EventMessage} with field 'messageData'. The 'messageData' field
 * is parsed as comma-separated KEY=VALUE pairs, optionally wrapped in a CDATA section.
 */
public class HuaweiEventMessage implements Serializable {
    private static final String CDATA = "<![CDATA[";
    private static final long serialVersionUID = 6726721933853786565L;
    private static final int FLAG_HD_RECORDABLE_ON_NPVR = 8;
    private static final int FLAG_SD_RECORDABLE_ON_NPVR = 32;
    private static final int FLAG_INSTANT_RESTART = 64;
    private static final int FLAG_BLACKOUT = 128;
    private final long id;
    private final long durationMs;
    private final String value;
    private final String schemeIdUri;
    private final String messageEventId;
    private final String messageStartTime;
    private final long messageDurationMs;
    private final int messageFlag;
    private final int messageStatus;
    private final String messageDes4d;
    private final String messageDes55;
    private final String messageVersion;
    protected final String messageData;
    private final Integer messageDesBb;
    private final Integer messageDesBc;

    /**
     * @param eventMessage the event message to map
     */
    public HuaweiEventMessage(EventMessage eventMessage) {
        this.schemeIdUri = eventMessage.schemeIdUri;
        this.value = eventMessage.value;
        this.durationMs = eventMessage.durationMs;
        this.id = eventMessage.id;
        String messageData = null;
        if (eventMessage.messageData != null) {
            // The bytes are decoded with the platform default charset.
            messageData = new String(eventMessage.messageData);
        }
        Map<String, String> messageParameterMap = new HashMap<>();
        if (messageData != null) {
            if (messageData.contains(CDATA)) {
                // take the content between the CDATA start and the first following ']'
                int beginIndex = messageData.indexOf(CDATA) + CDATA.length();
                int endIndex = messageData.indexOf(']', beginIndex);
                // Without a closing ']', the content runs to the end of the payload, so
                // "<![CDATA[A=1" yields "A=1".
                if (endIndex < 0) {
                    endIndex = messageData.length();
                }
                this.messageData = messageData.substring(beginIndex, endIndex);
            } else {
                this.messageData = messageData;
            }
            // Pairs are split on ',' and then on '='. A piece without exactly one '=', such as "X"
            // or "A=B=C", is dropped, and a repeated key keeps its last value.
            String[] strArr = this.messageData.split(",");
            for (String str : strArr) {
                String[] keyAndValue = str.split("=");
                if (keyAndValue.length == 2) {
                    messageParameterMap.put(keyAndValue[0], keyAndValue[1]);
                }
            }
        } else {
            // A null payload leaves messageData empty and the map empty, so every parsed field
            // falls back to its default.
            this.messageData = "";
        }
        // event id
        String messageEventId = messageParameterMap.get("EVENTID"); // hexadecimal!
        // EVENTID is read as hex and stored in decimal, so "1A" becomes "26". A missing, malformed
        // or out-of-int-range id becomes "0", so messageEventId is never null, which equals relies
        // on.
        Integer iMessageEventId = messageEventId == null ? null : tryParse(messageEventId, 16, null);
        if (iMessageEventId == null) {
            messageEventId = "0";
            this.messageEventId = messageEventId;
        } else {
            this.messageEventId = String.valueOf(iMessageEventId);
        }

        // VERSION
        this.messageVersion = messageParameterMap.get("VERSION");

        // FLAG
        this.messageFlag = tryParse(messageParameterMap.get("FLAG"), 10, 0);

        // STARTTIME
        String messageStartTime = messageParameterMap.get("STARTTIME");
        this.messageStartTime = messageStartTime;

        // DURATION
        this.messageDurationMs = DurationParser.parse(messageParameterMap.get("DURATION"));

        // STATUS
        this.messageStatus = tryParse(messageParameterMap.get("STATUS"), 10, 0);

        // DES_4D
        this.messageDes4d = messageParameterMap.get("DES_4D");

        // DES_BB
        this.messageDesBb = tryParse(messageParameterMap.get("DES_BB"), 16, null);

        // DES_BC
        this.messageDesBc = tryParse(messageParameterMap.get("DES_BC"), 16, null);

        // DES_55
        this.messageDes55 = messageParameterMap.get("DES_55");
    }

    public long getDurationMs() {
        return this.durationMs;
    }

    public long getId() {
        return this.id;
    }

    public String getMessageData() {
        return messageData;
    }

    public String getMessageDes4d() {
        return messageDes4d;
    }

    public String getMessageDes55() {
        return messageDes55;
    }

    public long getMessageDurationMs() {
        return messageDurationMs;
    }

    public String getMessageEventId() {
        return messageEventId;
    }

    public String getMessageStartTime() {
        return messageStartTime;
    }

    /**
     * Scales id by 1000, so an id of 12 gives 12000.
     */
    public long getPresentationTimeMs() {
        return this.id * 1000;
    }

    /**
     * DES_BC is tested unless ignoreBc is set or DES_BC is null, in which case DES_BB is tested.
     * The result is true when bit 128 is set: DES_BB "80" parses to 128 and gives true, while "7F"
     * gives 127 and false.
     */
    public boolean isBlackedOut(boolean ignoreBc) {
        return checkFlag((!ignoreBc && messageDesBc != null) ? messageDesBc : messageDesBb, FLAG_BLACKOUT);
    }

    /**
     * A null field counts as having no flags, so the result is false.
     */
    private boolean checkFlag(Integer flagField, int flag) {
        return ((flagField != null) && ((flagField & flag) == flag));
    }

    /**
     * Integer.parseInt throws NumberFormatException for null as well as for malformed or
     * out-of-range text, so each of these cases returns defaultValue.
     */
    private Integer tryParse(String value, int radix, Integer defaultValue) {
        try {
            return Integer.parseInt(value, radix);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * HuaweiEventMessage are equal, iff event id, duration and DES_55 field attributes are equal.
     *
     * @param o the other
     * @return true, iff both objects are 'equal'
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof HuaweiEventMessage)) {
            return false;
        }
        HuaweiEventMessage other = (HuaweiEventMessage) o;
        // The two booleans together make DES_55 a null-safe comparison: both null counts as equal,
        // and exactly one null counts as unequal.
        boolean des55NotEqual = this.messageDes55 == null && other.messageDes55 != null; // just one can be not null
        boolean bothDes55MessagesNotNullAndNotEqual = this.messageDes55 != null && !this.messageDes55.equals(other.messageDes55);
        // durationMs here is the EventMessage duration, not the parsed DURATION field.
        return this.messageEventId.equals(other.messageEventId) && (this.durationMs == other.durationMs) && !des55NotEqual & !bothDes55MessagesNotNullAndNotEqual;
    }

    @Override
    public int hashCode() {
        // A null DES_55 is hashed as "", so equal objects, which share event id, duration and
        // DES_55, get the same hash.
        return Objects.hash(this.messageEventId, this.durationMs, this.messageDes55 == null ? "" : this.messageDes55);
    }
}
