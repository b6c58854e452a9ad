/*
 * Holds an image link and its image type as plain strings. Both fields are protected, so
 * subclasses can read or set them directly.
 */
package de.meldalio.entertaintv.services.model.huawei.channel;

import java.io.Serializable;

public class HuaweiPicture implements Serializable
{
    private static final long serialVersionUID = 3544695721233486747L;

    protected String href;
    protected String imageType;


    public String getHref()
    {
        return this.href;
    }


    public String getImageType()
    {
        return this.imageType;
    }
}
