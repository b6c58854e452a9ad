/*
 * Read-only holder for one admin profile's settings, nested inside HuaweiSubscriber, with every
 * value kept as a raw String. The class has no setters and no explicit constructor, so its fields
 * are filled only by reflection, such as a JSON mapper or Java deserialization. Callers read
 * values through the getters and must parse flags, numbers and intervals themselves.
 */
package de.meldalio.entertaintv.services.model.huawei.settings;

import java.io.Serializable;

public class HuaweiAdminProfile implements Serializable {

    /**
     * A fixed serialVersionUID keeps already serialized profiles readable after compatible changes
     * to the field list.
     */
    private static final long serialVersionUID = -4639759620196566659L;

    private String id;
    private String levels;
    private String lang;
    private String name;
    /**
     * Flag-like values such as this one stay as the text received, so callers decide which strings
     * count as true.
     */
    private String hidemessage;
    private String reminderInterval;
    private String leadTimeForSendReminder;
    private String multiscreenEnable;
    private String sendSMSForReminder;
    private String quota;
    private String profilePINEnable;
    private String purchaseEnable;
    private String reviceSMS;
    private String channellistType;
    private String needSubscriberCnfmFlag;
    private String isDisplayInfoBar;
    private String isFilterLevel;
    private String profiletype;
    /**
     * HuaweiSubscriber also holds a subscriberId, and this class does nothing to keep the two
     * values in sync.
     */
    private String subscriberId;
    private String loginName;

    /**
     * Static accessor for the serialization constant; it reads no instance state.
     */
    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    public String getChannellistType() {
        return channellistType;
    }

    public String getHidemessage() {
        return hidemessage;
    }

    public String getId() {
        return id;
    }

    public String getIsDisplayInfoBar() {
        return isDisplayInfoBar;
    }

    public String getIsFilterLevel() {
        return isFilterLevel;
    }

    public String getLang() {
        return lang;
    }

    public String getLeadTimeForSendReminder() {
        return leadTimeForSendReminder;
    }

    public String getLevels() {
        return levels;
    }

    public String getLoginName() {
        return loginName;
    }

    public String getMultiscreenEnable() {
        return multiscreenEnable;
    }

    public String getName() {
        return name;
    }

    public String getNeedSubscriberCnfmFlag() {
        return needSubscriberCnfmFlag;
    }

    public String getProfilePINEnable() {
        return profilePINEnable;
    }

    public String getProfiletype() {
        return profiletype;
    }

    public String getPurchaseEnable() {
        return purchaseEnable;
    }

    public String getQuota() {
        return quota;
    }

    public String getReminderInterval() {
        return reminderInterval;
    }

    public String getReviceSMS() {
        return reviceSMS;
    }

    public String getSendSMSForReminder() {
        return sendSMSForReminder;
    }

    public String getSubscriberId() {
        return subscriberId;
    }

}
