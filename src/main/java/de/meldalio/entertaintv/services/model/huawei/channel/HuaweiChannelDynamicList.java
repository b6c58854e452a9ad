/*
 * Wraps a list of channel dynamic records with a total count kept as text. Both getters hand back
 * the stored references unchanged.
 */
package de.meldalio.entertaintv.services.model.huawei.channel;

import java.io.Serializable;
import java.util.ArrayList;

public class HuaweiChannelDynamicList implements Serializable
{
    private static final long              serialVersionUID = 6467986740206898260L;

    private ArrayList<HuaweiChannelDynamic> channelDynamicList;
    private String                          counttotal;


    public ArrayList<HuaweiChannelDynamic> getChannelDynamicList()
    {
        return this.channelDynamicList;
    }


    public String getCounttotal()
    {
        return this.counttotal;
    }
}
