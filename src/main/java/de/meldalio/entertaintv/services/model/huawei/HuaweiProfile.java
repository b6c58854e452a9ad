/*
 * Holds one profile record as twenty string fields, each exposed through a getter, with no
 * setters. Yes/no style settings such as purchaseEnable or profilePINEnable are plain text, not
 * booleans, so callers must compare the text themselves. Any setting missing from the source stays
 * null.
 */
package de.meldalio.entertaintv.services.model.huawei;

import java.io.Serializable;

public class HuaweiProfile implements Serializable
{
    /**
     * Fixed version id; altering it breaks reading of profiles saved earlier through Java
     * serialization.
     */
    private static final long serialVersionUID = -4087850847050938094L;

    /**
     * No constructor or setter assigns these private fields, so only reflection, as used by
     * deserializers, can fill them.
     */
    private String channellistType;
    private String hidemessage;
    private String id;
    private String isDisplayInfoBar;
    private String isFilterLevel;
    private String lang;
    private String leadTimeForSendReminder;
    private String levels;
    private String loginName;
    private String multiscreenEnable;
    private String name;
    private String needSubscriberCnfmFlag;
    private String profilePINEnable;
    private String profiletype;
    private String purchaseEnable;
    /**
     * Even quota, levels and reminderInterval are strings, so parse them before any arithmetic and
     * expect null.
     */
    private String quota;
    private String reminderInterval;
    private String reviceSMS;
    private String sendSMSForReminder;
    private String subscriberId;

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
