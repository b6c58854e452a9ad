/*
 * Describes one content right: a business type, a media id and an enable flag, all held as text.
 */
package de.meldalio.entertaintv.services.model.huawei.channel;

import java.io.Serializable;

public class HuaweiContentRight implements Serializable
{
    private static final long serialVersionUID = 5727012849300444591L;

    private String businessType;
    private String mediaId;
    private String enable;


    public String getBusinessType()
    {
        return this.businessType;
    }


    public String getMediaId()
    {
        return this.mediaId;
    }


    /**
     * True only for the exact string "1"; null, "0" or any other text gives false.
     */
    public boolean isEnable()
    {
        return "1".equals(this.enable);
    }
}
