/*
 * Holds dynamic data for one channel: number, content id, type and a list of physical channel
 * variants. It narrows that list to the variants whose file format is "4". Both list getters run
 * the same filter. Callers get the narrowed list when any variant matches and the full stored list
 * otherwise.
 */
package de.meldalio.entertaintv.services.model.huawei.channel;

import de.meldalio.entertaintv.services.util.ServiceTools;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HuaweiChannelDynamic implements Serializable
{
    private static final long serialVersionUID = 4356926038039998495L;

    private String                       type;
    private String                       chanNo;
    private String                       contentId;
    private List<HuaweiPhysicalChannelDynamic> physicalChannels;


    public String getChanNo()
    {
        return this.chanNo;
    }


    public String getContentId()
    {
        return this.contentId;
    }


    /**
     * Delegates to the filtered getter, so the stored list is returned as is only when no variant
     * has format "4".
     */
    public List<HuaweiPhysicalChannelDynamic> getPhysicalChannels()
    {
        return getPlaybackPhysicalChannels();
    }


    /**
     * Builds a new list on each call. For formats "2", "4", "4" it returns the two "4" entries;
     * for "2", "3" it returns the stored list itself, not a copy. physicalChannels must be
     * non-null, since the loop reads it directly.
     */
    public List<HuaweiPhysicalChannelDynamic> getPlaybackPhysicalChannels()
    {
        final List<HuaweiPhysicalChannelDynamic> playbackChannels = new ArrayList<>();

        for (final HuaweiPhysicalChannelDynamic physicalChannel : this.physicalChannels)
        {
            if ("4".equals(physicalChannel.getFileFormat()))
            {
                playbackChannels.add(physicalChannel);
            }
        }

        return
            (ServiceTools.isEmpty(playbackChannels)) ?
            this.physicalChannels :
            playbackChannels;
    }


    public String getType()
    {
        return this.type;
    }
}
