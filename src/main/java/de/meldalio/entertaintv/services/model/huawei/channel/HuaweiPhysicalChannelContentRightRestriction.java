/*
 * Holds one content-right restriction as raw strings plus a value list. The content right's
 * restriction lookup compares getN() case-insensitively against names such as "Residence".
 */
package de.meldalio.entertaintv.services.model.huawei.channel;

import java.io.Serializable;
import java.util.List;

public class HuaweiPhysicalChannelContentRightRestriction implements Serializable
{
    private static final long serialVersionUID = 4290113575391033738L;

    private String n;
    private String t;
    private List<String> v;


    public String getN()
    {
        return this.n;
    }


    public String getT()
    {
        return this.t;
    }


    public List<String> getV()
    {
        return this.v;
    }
}
