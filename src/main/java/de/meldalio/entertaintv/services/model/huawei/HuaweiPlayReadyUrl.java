/*
 * Carries a single string, LA_Url, exposed read-only; it is null when never filled.
 */
package de.meldalio.entertaintv.services.model.huawei;

import java.io.Serializable;

public class HuaweiPlayReadyUrl implements Serializable
{
    private static final long serialVersionUID = 3868139640597414480L;
    private String            LA_Url;

    public String getLA_Url()
    {
        return LA_Url;
    }
}
