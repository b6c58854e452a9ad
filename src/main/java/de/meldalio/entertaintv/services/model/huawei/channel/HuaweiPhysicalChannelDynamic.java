/*
 * Gathers rights for one physical channel variant, together with play URL, media id and format
 * data. Each feature key (btv, ir, pltv, npvr and its onlinePlay, download and recording forms,
 * and cpvrRec) has a business right and, for all of them, a content right. A feature is available
 * only when both rights are present, the business right is valid and subscribed, and the content
 * right is enabled and valid. Cast checks also require the channel-wide cast business right and
 * the feature content right's casting flag.
 */
package de.meldalio.entertaintv.services.model.huawei.channel;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class HuaweiPhysicalChannelDynamic implements Serializable
{
    private static final long serialVersionUID = 2226863275787596087L;

    /**
     * Keys ending in BR give business rights and keys ending in CR give content rights. castBR has
     * no content partner, so cast checks read the casting flag from the feature's own content
     * right.
     */
    @SerializedName( "btvBR" )
    private HuaweiPhysicalChannelBusinessRight btvBusinessRight;

    @SerializedName( "btvCR" )
    private HuaweiPhysicalChannelContentRight  btvContentRight;

    @SerializedName( "irBR" )
    private HuaweiPhysicalChannelBusinessRight irBusinessRight;

    @SerializedName( "irCR" )
    private HuaweiPhysicalChannelContentRight irContentRight;

    @SerializedName( "pltvBR" )
    private HuaweiPhysicalChannelBusinessRight pltvBusinessRight;

    @SerializedName( "pltvCR" )
    private HuaweiPhysicalChannelContentRight  pltvContentRight;

    @SerializedName( "npvrBR" )
    private HuaweiPhysicalChannelBusinessRight npvrBusinessRight;

    @SerializedName( "npvrCR" )
    private HuaweiPhysicalChannelContentRight  npvrContentRight;

    @SerializedName( "npvrOnlinePlayBR" )
    private HuaweiPhysicalChannelBusinessRight npvrOnlinePlayBusinessRight;

    @SerializedName( "npvrOnlinePlayCR" )
    private HuaweiPhysicalChannelContentRight  npvrOnlinePlayContentRight;

    @SerializedName( "npvrDownloadBR" )
    private HuaweiPhysicalChannelBusinessRight npvrDownloadBusinessRight;

    @SerializedName( "npvrDownloadCR" )
    private HuaweiPhysicalChannelContentRight  npvrDownloadContentRight;

    @SerializedName( "npvrRecBR" )
    private HuaweiPhysicalChannelBusinessRight npvrRecordingBusinessRight;

    @SerializedName( "npvrRecCR" )
    private HuaweiPhysicalChannelContentRight  npvrRecordingContentRight;

    @SerializedName( "castBR" )
    private HuaweiPhysicalChannelBusinessRight castBusinessRight;

    @SerializedName( "cpvrRecBR" )
    private HuaweiPhysicalChannelBusinessRight cpvrRecordingBusinessRight;

    @SerializedName( "cpvrRecCR" )
    private HuaweiPhysicalChannelContentRight  cpvrRecordingContentRight;

    private String definition;
    private String externalCode;
    /**
     * The channel-level record keeps only the variants whose value here is "4", provided any
     * exist.
     */
    private String fileFormat;

    /**
     * Stored under the lowercase key "playurl".
     */
    @SerializedName( "playurl" )
    private String playUrl;

    private String mediaId;


    /**
     * Short-circuits in order: the cast right, then the feature pair, and only then the casting
     * flag. A null contentRight therefore stops at isFeatureAvailable before casting is read.
     */
    private boolean isCastTypeAllowed(
        final HuaweiPhysicalChannelBusinessRight businessRight,
        final HuaweiPhysicalChannelContentRight  contentRight)
    {
        return
            this.isCastAllowed() &&
            isFeatureAvailable(businessRight, contentRight) &&
            contentRight.isCastingEnabled();
    }


    /**
     * Null checks come first, so the later calls never run on a missing right. The business
     * right's isValid already includes isSubscribed, and the content right's isValid already
     * includes isEnabled, so those two calls repeat tests already made.
     */
    private static boolean isFeatureAvailable(
        final HuaweiPhysicalChannelBusinessRight businessRight,
        final HuaweiPhysicalChannelContentRight  contentRight)
    {
        return
            (businessRight != null) &&
            (contentRight  != null) &&
            businessRight.isValid() &&
            businessRight.isSubscribed() &&
            contentRight.isEnabled() &&
            contentRight.isValid();
    }


    public HuaweiPhysicalChannelBusinessRight getBtvBusinessRight()
    {
        return this.btvBusinessRight;
    }


    public HuaweiPhysicalChannelContentRight getBtvContentRight()
    {
        return this.btvContentRight;
    }


    public HuaweiPhysicalChannelBusinessRight getCastBusinessRight()
    {
        return this.castBusinessRight;
    }


    public HuaweiPhysicalChannelBusinessRight getCpvrRecordingBusinessRight()
    {
        return this.cpvrRecordingBusinessRight;
    }


    public HuaweiPhysicalChannelContentRight getCpvrRecordingContentRight()
    {
        return this.cpvrRecordingContentRight;
    }


    public String getDefinition()
    {
        return this.definition;
    }


    public String getExternalCode()
    {
        return this.externalCode;
    }


    public String getFileFormat()
    {
        return this.fileFormat;
    }


    public HuaweiPhysicalChannelBusinessRight getInstantRestartBusinessRight()
    {
        return this.irBusinessRight;
    }


    public HuaweiPhysicalChannelContentRight getInstantRestartContentRight()
    {
        return this.irContentRight;
    }


    public String getMediaId()
    {
        return this.mediaId;
    }


    public HuaweiPhysicalChannelBusinessRight getNpvrBusinessRight()
    {
        return this.npvrBusinessRight;
    }


    public HuaweiPhysicalChannelContentRight getNpvrContentRight()
    {
        return this.npvrContentRight;
    }


    public HuaweiPhysicalChannelBusinessRight getNpvrDownloadBusinessRight()
    {
        return this.npvrDownloadBusinessRight;
    }


    public HuaweiPhysicalChannelContentRight getNpvrDownloadContentRight()
    {
        return this.npvrDownloadContentRight;
    }


    public HuaweiPhysicalChannelBusinessRight getNpvrOnlinePlayBusinessRight()
    {
        return this.npvrOnlinePlayBusinessRight;
    }


    public HuaweiPhysicalChannelContentRight getNpvrOnlinePlayContentRight()
    {
        return this.npvrOnlinePlayContentRight;
    }


    public HuaweiPhysicalChannelBusinessRight getNpvrRecordingBusinessRight()
    {
        return this.npvrRecordingBusinessRight;
    }


    public HuaweiPhysicalChannelContentRight getNpvrRecordingContentRight()
    {
        return this.npvrRecordingContentRight;
    }


    public String getPlayUrl()
    {
        return this.playUrl;
    }


    public HuaweiPhysicalChannelBusinessRight getTimeShiftBusinessRight()
    {
        return this.pltvBusinessRight;
    }


    public HuaweiPhysicalChannelContentRight getTimeShiftContentRight()
    {
        return this.pltvContentRight;
    }


    /**
     * Reads the btv business right's subscription flag directly, so a missing btv right throws
     * instead of returning false.
     */
    public boolean isBooked()
    {
        return this.btvBusinessRight.isSubscribed();
    }


    /**
     * Indicates whether its allowed to cast or not.
     *
     * @return TRUE: Casting is allowed, otherwise FALSE.
     */
    public boolean isCastAllowed()
    {
        // A missing cast right gives false. A present one must pass isValid, which itself requires
        // the subscription flag.
        return
            (this.castBusinessRight != null) &&
            this.castBusinessRight.isValid() &&
            this.castBusinessRight.isSubscribed();
    }


    /**
     * Uses the ir pair, the same fields exposed by getInstantRestartBusinessRight and
     * getInstantRestartContentRight.
     */
    public boolean isCastInstantRestartAllowed()
    {
        return isCastTypeAllowed(this.irBusinessRight, this.irContentRight);
    }


    public boolean isCastLiveAllowed()
    {
        return isCastTypeAllowed(this.btvBusinessRight, this.btvContentRight);
    }


    /**
     * Recording casting checks the npvrOnlinePlay pair, not the npvrRecording pair.
     */
    public boolean isCastRecordingAllowed()
    {
        return isCastTypeAllowed(this.npvrOnlinePlayBusinessRight, this.npvrOnlinePlayContentRight);
    }


    /**
     * Time shift checks the pltv pair.
     */
    public boolean isCastTimeShiftAllowed()
    {
        return isCastTypeAllowed(this.pltvBusinessRight, this.pltvContentRight);
    }


    /**
     * Delegates to the btv business right's device restriction check, so the btv right must be
     * present.
     */
    public boolean isValidForDevice()
    {
        return this.btvBusinessRight.isValidForDevice();
    }
}
