/*
 * Decides from a business right's flag strings whether it is subscribed, valid, and usable on the
 * device. The validity check builds on the subscription check.
 */
package de.meldalio.entertaintv.services.model.huawei.channel;

import de.meldalio.entertaintv.services.util.ServiceTools;

import java.io.Serializable;
import java.util.List;

public class HuaweiPhysicalChannelBusinessRight implements Serializable
{
    private static final long serialVersionUID = -5067936461451672417L;

    private String is;
    private String va;
    private String il;
    private String pt;
    private String dt;
    private List<HuaweiPhysicalChannelBusinessRightRestriction> r;


    /**
     * A substring test: any value containing "1", such as "1" or "01", counts. A null field
     * throws.
     */
    public boolean isSubscribed()
    {
        return this.is.contains("1");
    }


    public boolean isValid()
    {
        return
            this.isSubscribed() &&
            this.va.contains("1");
    }


    /**
     * Only the first restriction of kind DEVICE_MODEL decides. It passes only when its value list
     * holds an element equal to "AOS". No restrictions, or none of that kind, gives true.
     */
    public boolean isValidForDevice()
    {
        if (ServiceTools.isEmpty(this.r))
        {
            return true;
        }

        for (final HuaweiPhysicalChannelBusinessRightRestriction restriction : this.r)
        {
            if (restriction.getN() == HuaweiPhysicalChannelBusinessRightRestriction.BusinessRestriction.DEVICE_MODEL)
            {
                return  (!ServiceTools.isEmpty(restriction.getV())) &&
                        restriction.getV().contains("AOS");
            }
        }

        return true;
    }
}
