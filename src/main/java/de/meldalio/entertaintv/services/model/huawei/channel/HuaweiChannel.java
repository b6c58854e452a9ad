/*
 * Describes one channel with its pictures and physical channels; ChannelCache stores it in
 * serialized lists. Two channels are equal when their content id, external code, name and type
 * match. getPhysicalChannels(boolean) narrows the physical channels by file format. The recording
 * lookups and the quality list build on that, narrowed further by playbill availability, recording
 * permission and satellite DVB info. getChannelLogoUrl picks a picture by an image type that
 * depends on the channel type.
 */
package de.meldalio.entertaintv.services.model.huawei.channel;

import android.text.TextUtils;

import app.util.IntArrayUtils;

import de.meldalio.entertaintv.services.definition.OttChannelService;
import de.meldalio.entertaintv.services.model.huawei.pvr.HuaweiPvrType;
import de.meldalio.entertaintv.services.util.ServiceTools;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;

public class HuaweiChannel implements Serializable {

    public static final String VIDEO_CHANNEL_TYPE = "VIDEO_CHANNEL";

    /**
     * These are compared against each physical channel's getFileFormat: the recording value when
     * isRecording is true, the playback value otherwise.
     */
    private static final String FORMAT_PLAYBACK = "4";
    private static final String FORMAT_RECORDING = "2";

    /**
     * getChannelLogoUrl searches for the first type on VIDEO_CHANNEL channels and for the second
     * on every other type, including a null type.
     */
    private static final String VIDEO_ICON_TYPE = "15";
    private static final String FALLBACK_ICON_TYPE = "21";

    /**
     * A fixed value lets previously cached files still deserialize as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1811043446154945769L;

    private String[] categoryIds;
    private String contentId;

    private String externalCode;
    private String sysChanNo;
    private String foreignsn;
    private String chanNo;
    private String name;
    private int maxUserViews;
    /**
     * VIDEO_CHANNEL
     */
    private String type;

    private ArrayList<HuaweiPicture> pictures;
    private ArrayList<HuaweiPhysicalChannel> physicalChannels;

    public String[] getCategoryIds() {
        return categoryIds;
    }

    public String getChanNo() {
        return chanNo;
    }

    /**
     * Returns the href of the first picture, in list order, whose image type matches the one
     * chosen by the channel type, compared without case. It returns null when there are no
     * pictures or none match, so a VIDEO_CHANNEL that has only type "21" pictures has no logo.
     */
    public String getChannelLogoUrl() {
        if (!ServiceTools.isEmpty(pictures)) {
            for (HuaweiPicture picture : pictures) {
                if (VIDEO_CHANNEL_TYPE.equals(getType()) && VIDEO_ICON_TYPE.equalsIgnoreCase(picture.getImageType())) {
                    return picture.getHref();
                }
                if (!VIDEO_CHANNEL_TYPE.equals(getType()) && FALLBACK_ICON_TYPE.equalsIgnoreCase(picture.getImageType())) {
                    return picture.getHref();
                }
            }
        }
        return null;
    }

    /**
     * Qualities come only from the recording channels that
     * getAvailablePhysicalChannelsForRecording allows. The TreeSet removes duplicates and sorts
     * ascending: integer definitions 1, 3, 3 and 5 with maxAllowedQuality 3 give [1, 3].
     */
    public int[] getChannelQualities(int maxAllowedQuality, HuaweiPlayBill playBill, HuaweiPvrType pvrType, boolean onlySatPhysicalChannels, OttChannelService ottChannelService) {
        List<HuaweiPhysicalChannel> physicalChannels = getAvailablePhysicalChannelsForRecording(playBill, pvrType, ottChannelService);
        if (ServiceTools.isEmpty(physicalChannels)) {
            return new int[0];
        }

        Set<Integer> qualities = new TreeSet<>();
        for (HuaweiPhysicalChannel physicalChannel : physicalChannels) {
            // not a satellite quality
            if (onlySatPhysicalChannels && physicalChannel.getDvbInfo() == null)
                continue;
            //skip physical channel if there is no definition field in response
            if (TextUtils.isEmpty(physicalChannel.getDefinition())) {
                continue;
            }
            // ignore higher than allowed qualities
            int quality = physicalChannel.getIntDefinition();
            if (quality <= maxAllowedQuality) {
                qualities.add(quality);
            }
        }

        return IntArrayUtils.toIntArray(qualities);
    }

    public String getContentId() {
        return contentId;
    }

    public String getExternalCode() {
        return externalCode;
    }

    public String getForeignsn() {
        return foreignsn;
    }

    public int getMaxUserViews() {
        return maxUserViews;
    }

    public String getName() {
        return name;
    }

    /**
     * Keeps the recording-format channels that carry no DVB info; when no channel has the
     * recording format, it filters all of them instead.
     */
    public List<HuaweiPhysicalChannel> getNonSatPhysicalChannelsForRecording() {
        List<HuaweiPhysicalChannel> channels = getPhysicalChannels(true);

        List<HuaweiPhysicalChannel> result = new ArrayList<>();
        for (HuaweiPhysicalChannel channel : channels) {
            if (channel.getDvbInfo() == null) {
                result.add(channel);
            }
        }

        return result;
    }

    /**
     * Searches the playback-format list, or the full list as a fallback, and returns the first
     * channel whose definition equals channelQuality exactly, case included; it returns null if
     * none does.
     */
    public HuaweiPhysicalChannel getPhysicalChannelWithQuality(String channelQuality) {
        ArrayList<HuaweiPhysicalChannel> physicalChannels = getPhysicalChannels(false);

        if (!ServiceTools.isEmpty(physicalChannels)) {
            for (HuaweiPhysicalChannel physicalChannel : physicalChannels) {
                if (physicalChannel.getDefinition() != null && physicalChannel.getDefinition().equals(channelQuality)) {
                    return physicalChannel;
                }
            }
        }

        return null;
    }

    /**
     * This method is replaced by
     * {@link #getPhysicalChannels(boolean)}
     * which filters the physical channels by file format depending on context.
     */
    @Deprecated
    public ArrayList<HuaweiPhysicalChannel> getPhysicalChannels() {
        return physicalChannels;
    }

    public List<HuaweiPicture> getPictures() {
        return pictures;
    }

    /**
     * @return a list of satellite physical channels
     */
    public List<HuaweiPhysicalChannel> getSatPhysicalChannels() {
        List<HuaweiPhysicalChannel> result = new ArrayList<>();
        if (physicalChannels == null) {
            return result;
        }
        for (HuaweiPhysicalChannel channel : physicalChannels) {
            if (channel.getDvbInfo() != null) {
                result.add(channel);
            }
        }
        return result;
    }

    public String getSysChanNo() {
        return sysChanNo;
    }

    public String getType() {
        return type;
    }

    public boolean hasSatPhysicalChannels() {
        return !ServiceTools.isEmpty(getSatPhysicalChannels());
    }

    /**
     * chanNo takes no part in equals or hashCode, so changing it leaves a channel's place in hash
     * sets and maps unchanged.
     */
    public void setChanNo(String chanNo) {
        this.chanNo = chanNo;
    }

    /**
     * Returns null when the channel has no physical channels. When none matches the format, the
     * stored list itself is returned instead of a copy, so callers see every format, and changes
     * to that list change the channel.
     */
    public ArrayList<HuaweiPhysicalChannel>
    getPhysicalChannels(boolean isRecording) {
        ArrayList<HuaweiPhysicalChannel> result = new ArrayList<>();
        String format = isRecording ? FORMAT_RECORDING : FORMAT_PLAYBACK;
        if (physicalChannels == null) {
            return null;
        }
        for (HuaweiPhysicalChannel channel : physicalChannels) {
            if (format.equals(channel.getFileFormat())) {
                result.add(channel);
            }
        }

        // if no physical channel matches the file format, return the entire set
        return ServiceTools.isEmpty(result) ? physicalChannels : result;
    }

    /**
     * Returns the recording physical channels on which the given playbill can be recorded.
     * If playbill or pvrType is null, all recording physical channels are returned.
     *
     * @param  playbill               - used to check NPVR/CPVR availability by the mediaId of the physical channel
     * @param  pvrType                - used to identify if the recording is NPVR or CPVR
     * @param  ottChannelService      - filter indicator for the physical channel.
     *
     * @return List<HuaweiPhysicalChannel> that is allowed for recording
     */
    public ArrayList<HuaweiPhysicalChannel> getAvailablePhysicalChannelsForRecording(HuaweiPlayBill playbill, HuaweiPvrType pvrType,
                                                                                     OttChannelService ottChannelService) {
        // Without a playbill or pvrType no availability filter runs, and the result may be null or
        // the channel's own list.
        ArrayList<HuaweiPhysicalChannel> channels = getPhysicalChannels(true);
        if (playbill == null || pvrType == null) {
            return channels;
        }

        ArrayList<HuaweiPhysicalChannel> availableChannels = new ArrayList<>();

        if (!ServiceTools.isEmpty(channels)) {
            for (HuaweiPhysicalChannel channel : channels) {
                // A channel is kept only when pvrType matches, the playbill allows that PVR kind
                // for the channel's media id, and ottChannelService permits recording for this
                // content id. The service is asked only after the playbill check passes. A pvrType
                // other than NPVR or CPVR keeps nothing, and a null or empty channel list gives an
                // empty list.
                boolean npvrAvailable = pvrType == HuaweiPvrType.NPVR
                        && playbill.isNpvrAvailable(channel.getMediaId())
                        && ottChannelService.isRecordingAvailable(contentId, channel);

                boolean cpvrAvailable = pvrType == HuaweiPvrType.CPVR
                        && playbill.isCpvrAvailable(channel.getMediaId())
                        && ottChannelService.isRecordingAvailable(contentId, channel);

                if (npvrAvailable || cpvrAvailable) {
                    availableChannels.add(channel);
                }
            }
        }

        return availableChannels;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        // Must stay in step with hashCode; category ids, channel numbers, maxUserViews, pictures
        // and physical channels are ignored.
        HuaweiChannel that = (HuaweiChannel) o;
        return Objects.equals(contentId, that.contentId)
                && Objects.equals(externalCode, that.externalCode)
                && Objects.equals(name, that.name)
                && Objects.equals(type, that.type);
    }

    @Override
    public int hashCode() {
        return Objects.hash(contentId, externalCode, name, type);
    }

}
