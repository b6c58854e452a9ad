/*
 * Models a content right read from short JSON keys and answers questions about it: enabled, valid,
 * casting, named restrictions and which trick modes are on. Flags are text tested by substring.
 * Trick modes are character positions in one string, indexed by the ordinals of the TrickMode
 * enum.
 */
package de.meldalio.entertaintv.services.model.huawei.channel;

import com.google.gson.annotations.SerializedName;

import de.meldalio.entertaintv.services.util.ServiceTools;

import java.io.Serializable;
import java.util.List;

public class HuaweiPhysicalChannelContentRight implements Serializable
{
    private static final long serialVersionUID = 8891094855446619730L;

    @SerializedName( "e" )
    private String enabled;

    @SerializedName( "va" )
    private String valid;

    @SerializedName( "tm" )
    private String trickMode;

    @SerializedName( "l" )
    private String length;

    @SerializedName( "r" )
    private List<HuaweiPhysicalChannelContentRightRestriction> restrictions;

    @SerializedName( "dt" )
    private String durationType;

    @SerializedName( "mi" )
    private String bizMediaId;

    @SerializedName( "ca" )
    private String casting;

    /**
     * Primitive ints, so they stay 0 when the key is absent.
     */
    @SerializedName( "mpt" )
    private int maxPlayTimes;

    @SerializedName( "mpd" )
    private int maxPlayDuration;


    /**
     * Reads the character at index as an on/off flag, so for "101" indexes 0 and 2 are on and
     * index 1 is off. A null or too-short string gives false instead of an exception.
     */
    private boolean hasTrickMode(
        final int index)
    {
        return
            (this.trickMode != null) &&
            (this.trickMode.length() > index) &&
            ('1' == this.trickMode.charAt(index));
    }


    public String getBizMediaId()
    {
        return this.bizMediaId;
    }


    public String getDurationType()
    {
        return this.durationType;
    }


    public String getLength()
    {
        return this.length;
    }


    public int getMaxPlayDuration()
    {
        return this.maxPlayDuration;
    }


    public int getMaxPlayTimes()
    {
        return this.maxPlayTimes;
    }


    public List<HuaweiPhysicalChannelContentRightRestriction> getRestrictionList()
    {
        return this.restrictions;
    }


    public boolean hasResidenceRestriction()
    {
        return this.hasRestriction("Residence");
    }


    /**
     * Compares each restriction's getN() case-insensitively, so "residence" also matches
     * "Residence". A null or empty list gives false. The argument must be non-null, because it is
     * the receiver of the comparison.
     */
    public boolean hasRestriction(
        final String restrictionName)
    {
        if (!ServiceTools.isEmpty(this.restrictions))
        {
            for (final HuaweiPhysicalChannelContentRightRestriction restriction : this.restrictions)
            {
                if (restrictionName.equalsIgnoreCase(restriction.getN()))
                {
                    return true;
                }
            }
        }

        return false;
    }


    /**
     * A substring test like the other flag checks, so a null casting value throws.
     */
    public boolean isCastingEnabled()
    {
        return this.casting.contains("1");
    }


    public boolean isEnabled()
    {
        return this.enabled.contains("1");
    }


    public boolean isFastForwardEnabled()
    {
        return this.hasTrickMode(TrickMode.FAST_FORWARD.ordinal());
    }


    public boolean isPauseEnabled()
    {
        return this.hasTrickMode(TrickMode.PAUSE.ordinal());
    }


    public boolean isRewindEnabled()
    {
        return this.hasTrickMode(TrickMode.REWIND.ordinal());
    }


    /**
     * Builds on isEnabled, so both the enabled and the valid strings must contain "1".
     */
    public boolean isValid()
    {
        return
            this.isEnabled() &&
            this.valid.contains("1");
    }


    @Override
    public String toString()
    {
        return
            "HuaweiPhysicalChannelContentRight{" +
            "enabled='" + this.enabled + '\'' +
            ", valid='" + this.valid + '\'' +
            ", trickMode='" + this.trickMode + '\'' +
            ", length='" + this.length + '\'' +
            ", restrictions=" + this.restrictions +
            ", durationType='" + this.durationType + '\'' +
            ", bizMediaId='" + this.bizMediaId + '\'' +
            ", casting='" + this.casting + '\'' +
            ", maxPlayTimes=" + this.maxPlayTimes +
            '}';
    }


    /**
     * Each constant's position is its index into the trick mode string: fast forward reads 0,
     * rewind 1 and pause 2. Reordering the constants changes which character each check reads.
     */
    public enum TrickMode
    {
        FAST_FORWARD, REWIND, PAUSE
    }
}
