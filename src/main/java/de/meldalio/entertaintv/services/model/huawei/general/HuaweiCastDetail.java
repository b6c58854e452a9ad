/*
 * Describes a cast member with code, id, name parts, sex, marriage and a list of HuaweiPicture
 * entries, all exposed read-only. Unlike DtCastDetail it is not Serializable and has no
 * combined-name getter, so callers build display names themselves from name, firstName or
 * lastName.
 */
package de.meldalio.entertaintv.services.model.huawei.general;

import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiPicture;

import java.util.List;

import jsonpath.JsonPaths;

public class HuaweiCastDetail
{
    private String            castCode;
    private String            castId;
    private String            name;
    private String            firstName;
    private String            lastName;
    private String            sex;
    private String            marriage;

    /**
     * The JsonPaths path reads the nested "icon" value under "picture" into this flat String, so
     * callers get the icon without a picture wrapper object.
     */
    @JsonPaths.Path("picture/icon")
    private String            pictureIcon;

    private List<HuaweiPicture> pictures;

    public String getCastCode()
    {
        return castCode;
    }

    public String getCastId()
    {
        return castId;
    }

    public String getFirstName()
    {
        return firstName;
    }

    public String getLastName()
    {
        return lastName;
    }

    public String getMarriage()
    {
        return marriage;
    }

    public String getName()
    {
        return name;
    }

    public String getPictureIcon()
    {
        return pictureIcon;
    }

    public List<HuaweiPicture> getPictures()
    {
        return pictures;
    }

    public String getSex()
    {
        return sex;
    }

}
