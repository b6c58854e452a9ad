/*
 * Describes one favorite entry: its own favorite id, the type and id of the favored item, a
 * channel number and a collect time. All values stay strings exactly as received, with no parsing
 * or checks.
 */
package de.meldalio.entertaintv.services.model.huawei.channel;

import java.io.Serializable;

public class HuaweiFavorite implements Serializable
{
    private static final long serialVersionUID = 5914549041845341415L;

    private String favoId;
    private String type;
    private String id;
    private String chanNo;
    private String collectTime;


    public String getChanNo()
    {
        return this.chanNo;
    }


    public String getCollectTime()
    {
        return this.collectTime;
    }


    public String getFavoId()
    {
        return this.favoId;
    }


    public String getId()
    {
        return this.id;
    }


    public String getType()
    {
        return this.type;
    }
}
