/*
 * Holds one image entry's rel, href and imageType strings, exposed only through getters; it is
 * Serializable so it can travel inside serialized recording data.
 */
package de.meldalio.entertaintv.services.model.huawei.pvr;

import java.io.Serializable;

public class HuaweiPvrPicture implements Serializable
{
    private String            rel;
    private String            href;
    private String            imageType;

    public String getHref()
    {
        return href;
    }

    public String getImageType()
    {
        return imageType;
    }

    public String getRel()
    {
        return rel;
    }
}
