/*
 * Holds one cast member's identifier, first and last name, role strings and a list of DtCastImage
 * entries, all readable only through getters. getFullName is the one derived value: it joins the
 * two name parts.
 */
package de.meldalio.entertaintv.services.model.huawei.general;

import java.io.Serializable;
import java.util.List;

public class DtCastDetail implements Serializable
{
    private static final long serialVersionUID = 6315201236638963618L;

    private List<DtCastImage> images;

    private String            id;

    private String            firstName;
    private String            lastName;

    private List<String>      roles;

    public String getFirstName()
    {
        return firstName;
    }

    /**
     * Joins the two names with one space; Java string concatenation turns a null part into the
     * text "null", so firstName "A" with lastName null gives "A null".
     */
    public String getFullName()
    {
        return firstName + " " + lastName;
    }

    public String getId()
    {
        return id;
    }

    public List<DtCastImage> getImages()
    {
        return images;
    }

    public String getLastName()
    {
        return lastName;
    }

    public List<String> getRoles()
    {
        return roles;
    }
}
