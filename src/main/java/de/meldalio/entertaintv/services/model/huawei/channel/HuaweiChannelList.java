package de.meldalio.entertaintv.services.model.huawei.channel;

import serialization.JsonName;

import java.io.Serializable;
import java.util.List;

public class HuaweiChannelList implements Serializable
{
    /**
     * The JsonName keys are all lowercase, so the camel-case fields still read "counttotal" and
     * "channellist".
     */
    @JsonName( "counttotal" )
    private String countTotal;

    @JsonName( "channellist" )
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
