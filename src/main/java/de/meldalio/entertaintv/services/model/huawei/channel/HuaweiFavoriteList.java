/*
 * Pairs a list of favorite entries with a total count kept as text. The expected key comes from
 * the field name favoritelist, not from the getter's name.
 */
package de.meldalio.entertaintv.services.model.huawei.channel;

import java.io.Serializable;
import java.util.List;

public class HuaweiFavoriteList implements Serializable
{
    private static final long              serialVersionUID = 6467986740206898260L;

    private List<HuaweiFavorite> favoritelist;
    private String               counttotal;


    public String getCounttotal()
    {
        return this.counttotal;
    }


    public List<HuaweiFavorite> getHuaweiFavoriteList()
    {
        return this.favoritelist;
    }
}
