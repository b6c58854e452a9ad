/*
 * Pairs a trigger type string with one HuaweiGetLicenseTrigger object; the getter
 * getLicenseTrigger() shares its name with the field it returns.
 */
package de.meldalio.entertaintv.services.model.huawei;

import java.io.Serializable;

public class HuaweiTrigger implements Serializable {

    private String triggerType;
    private HuaweiGetLicenseTrigger getLicenseTrigger;

    public HuaweiGetLicenseTrigger getLicenseTrigger() {
        return getLicenseTrigger;
    }

    public String getTriggerType() {
        return triggerType;
    }
}
