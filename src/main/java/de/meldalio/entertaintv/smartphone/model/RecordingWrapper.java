/*
 * Pairs a recorded content item with its channel in one serializable object. It also finds the
 * external code of the physical channel whose media id matches the recording's media id.
 */
package de.meldalio.entertaintv.smartphone.model;

import android.text.TextUtils;

import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiChannel;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiPhysicalChannel;
import de.meldalio.entertaintv.services.model.huawei.pvr.HuaweiPvrContent;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class RecordingWrapper implements Serializable
{
    private static final long serialVersionUID = -8011865662852528360L;

    public HuaweiPvrContent huaweiPvrContent;

    public HuaweiChannel huaweiChannel;

    public RecordingWrapper(HuaweiPvrContent huaweiPvrContent, HuaweiChannel huaweiChannel)
    {
        this.huaweiPvrContent = huaweiPvrContent;
        this.huaweiChannel = huaweiChannel;
    }

    /**
     * Returns null when the media id is empty, when the channel has no physical channels, or when
     * none of them matches. The first physical channel with an equal media id wins.
     */
    public String getPhysicalChannelCode()
    {
        String mediaId = huaweiPvrContent.getMediaId();
        ArrayList<HuaweiPhysicalChannel> physicalChannels = huaweiChannel.getPhysicalChannels(true);

        if (TextUtils.isEmpty(mediaId) || AppUtils.isEmptyCollection(physicalChannels)) {
            return null;
        }

        for (HuaweiPhysicalChannel pc : physicalChannels) {
            if (mediaId.equals(pc.getMediaId()))
                return pc.getExternalCode();
        }

        return null;
    }
}
