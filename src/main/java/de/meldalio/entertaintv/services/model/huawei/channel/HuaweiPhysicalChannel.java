/*
 * Describes one physical channel variant: definition, DVB info, external code, file format and
 * media id. Two helpers read the definition text in different ways.
 */
package de.meldalio.entertaintv.services.model.huawei.channel;

import java.io.Serializable;

public class HuaweiPhysicalChannel implements Serializable
{
    private static final long serialVersionUID = -7045384828529359318L;

    private String           definition;
    private HuaweiDvbInfo dvbInfo;
    private String           externalCode;
    private String           fileFormat;
    private String           mediaId;


    public String getDefinition()
    {
        return this.definition;
    }


    /**
     * Only "1" maps to "HD"; null, "0" or any other text falls back to "SD".
     */
    public String getDefinitionString()
    {
        return
            "1".equals(this.definition) ?
            "HD" :
            "SD";
    }


    public HuaweiDvbInfo getDvbInfo()
    {
        return this.dvbInfo;
    }


    public String getExternalCode()
    {
        return this.externalCode;
    }


    public String getFileFormat()
    {
        return this.fileFormat;
    }


    /**
     * Parses the raw definition, so "1" gives 1 and "0" gives 0. Null or non-numeric text such as
     * "HD" makes parseInt throw NumberFormatException, which is caught to return -1.
     */
    public int getIntDefinition()
    {
        try
        {
            return Integer.parseInt(this.definition);
        }
        catch (NumberFormatException e)
        {
            return -1;
        }
    }


    public String getMediaId()
    {
        return this.mediaId;
    }
}
