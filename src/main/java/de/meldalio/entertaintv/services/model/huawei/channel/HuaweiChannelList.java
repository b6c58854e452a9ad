package de.meldalio.entertaintv.services.model.huawei.channel;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class HuaweiChannelList implements Serializable
{
    /**
     * The SerializedName keys are all lowercase, so the camel-case fields still read "counttotal" and
     * "channellist".
     */
    @SerializedName( "counttotal" )
    private String countTotal;

    @SerializedName( "channellist" )
    private List<HuaweiChannel> channelList;


    public List<HuaweiChannel> getChannelList()
    {
        return this.channelList;
    }


    public String getCountTotal()
    {
        return this.countTotal;
    }
}
