/*
 * Adds a type, rel, description and VodasContentResolution to the picture fields inherited from
 * HuaweiPicture, so one object carries both the inherited picture data and the cast-specific
 * metadata. There are no setters here, so this class only exposes the values.
 */
package de.meldalio.entertaintv.services.model.huawei.general;

import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiPicture;
import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasContentResolution;

import java.io.Serializable;

/**
 * Declared Serializable in its own right, with its own serialVersionUID, in addition to whatever
 * HuaweiPicture provides.
 */
public class DtCastImage extends HuaweiPicture implements Serializable
{
    private static final long        serialVersionUID = -6977248092600482651L;

    private String                   type;
    private VodasContentResolution   resolution;
    private String                   rel;
    private String                   description;

    public String getDescription()
    {
        return description;
    }

    public String getRel()
    {
        return rel;
    }

    public VodasContentResolution getResolution()
    {
        return resolution;
    }

    public String getType()
    {
        return type;
    }
}
