/*
 * Subscriber account data plus the nested HuaweiAdminProfile, with most values kept as raw
 * Strings. The class has no setters, so the fields are filled by reflection during
 * deserialization. Only getOpt turns its raw value into a boolean.
 */
package de.meldalio.entertaintv.services.model.huawei.settings;

import java.io.Serializable;

import jsonpath.JsonPaths;

public class HuaweiSubscriber implements Serializable {
    private static final long serialVersionUID = -5972216096104441829L;

    private String subscriberId;
    private String creditCycle;
    private String payType;
    private String opt;

    /**
     * The annotation gives the path customer/customerId for this field instead of a plain field
     * name.
     */
    @JsonPaths.Path("customer/customerId")
    private String customerId;

    private String credit;
    private String lineOfCredit;
    private String subscriberLevel;
    private String subnetId;
    private String bitband;
    private String areaName;
    private String usergroupName;

    /**
     * Holds the subscriber's admin profile; stays null when the data has none.
     */
    private HuaweiAdminProfile adminProfile;


    public HuaweiAdminProfile getAdminProfile() {
        return adminProfile;
    }

    public String getAreaName() {
        return areaName;
    }

    public String getBitband() {
        return bitband;
    }

    public String getCredit() {
        return credit;
    }

    public String getCreditCycle() {
        return creditCycle;
    }

    public String getCustomerId() {
        return customerId;
    }

    public String getLineOfCredit() {
        return lineOfCredit;
    }

    /**
     * Returns false only for "0" (any case). A null opt gives true because equalsIgnoreCase(null)
     * is false, so "1", "" and a missing value all read as true.
     */
    public boolean getOpt() {
        return !"0".equalsIgnoreCase(opt);
    }

    public String getPayType() {
        return payType;
    }

    public String getSubnetId() {
        return subnetId;
    }

    public String getSubscriberId() {
        return subscriberId;
    }

    public String getSubscriberLevel() {
        return subscriberLevel;
    }

    public String getUsergroupName() {
        return usergroupName;
    }
}
