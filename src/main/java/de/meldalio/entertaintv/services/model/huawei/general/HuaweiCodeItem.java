/*
 * Pairs a display name with a code string; both are readable only, and the class is Serializable.
 */
package de.meldalio.entertaintv.services.model.huawei.general;

import java.io.Serializable;

public class HuaweiCodeItem implements Serializable
{
    private static final long serialVersionUID = -4569106394256786420L;

    private String            name;
    private String            code;

    public String getCode()
    {
        return code;
    }

    public String getName()
    {
        return name;
    }
}
