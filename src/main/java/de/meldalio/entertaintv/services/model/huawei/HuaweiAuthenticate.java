/*
 * A serializable holder for an authentication reply. It covers session and CSRF tokens, user and
 * device ids, service domains and URLs, lock and time data, and lists of profiles, users and
 * configurations. Every getter except getConfigurationValue returns its field unchanged; numbers
 * and flags stay as text for callers to interpret. getConfigurationValue is the only lookup: it
 * searches each configuration's extension info map for a key.
 */
package de.meldalio.entertaintv.services.model.huawei;

import android.text.TextUtils;

import de.meldalio.entertaintv.services.util.ServiceTools;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

public class HuaweiAuthenticate implements Serializable {
    private static final long serialVersionUID = -8294662734847693757L;
    /**
     * List of KeyValue entries, returned as is by getAntiTamperURI.
     */
    private ArrayList<KeyValue> antiTamperURI;
    private String areaid;
    private String availableHLSOTTNum;
    private String bandwidth;
    private String bossID;
    /**
     * Read through getcSessionId. Note the lower-case c, unlike HuaweiAuthBase.getCSessionId.
     */
    private String cSessionId;
    private String csrfToken;
    /**
     * The only field with logic built on it; it is searched in list order by
     * getConfigurationValue.
     */
    private ArrayList<HuaweiConfiguration> configurations;
    private String currenttime;
    private String deviceId;
    private String dsmdomain;
    private String dstTime;
    private String encryptToken;
    private String epgurl;
    /**
     * A flag kept as text, like isTriplePlay and needSignEULA; no boolean conversion happens here.
     */
    private String isFirstLogin;
    private String isTriplePlay;
    /**
     * Read through getjSessionId. Note the lower-case j, unlike HuaweiAuthBase.getJSessionId.
     */
    private String jSessionId;
    /**
     * A count kept as text, like remainLockedNum and waitUnLockTime; nothing here parses them.
     */
    private String lockedNum;
    private String loginOccasion;
    private String mgmtdomain;
    private String needSignEULA;
    private String ntpdomain;
    private String ntpdomainbackup;
    private String opt;
    private HuaweiParameters parameters;
    private String paymentType;
    private String profileId;
    private ArrayList<HuaweiProfile> profiles;
    private String pwdResetTime;
    private String remainLockedNum;
    /**
     * Raw result code. Nothing in this class checks it, unlike HuaweiBaseResponse.isSuccessful.
     */
    private String retcode;
    private String retmsg;
    private String rrsAddr;
    private String sessionid;
    private String STBRCUsubscribed;
    private String subnetId;
    private String templatename;
    private String timezone;
    private String transportprotocol;
    private String upgradedomain;
    private String userContentFilter;
    private String userContentListFilter;
    private String userID;
    private String userToken;
    private String usergroup;
    private ArrayList<HuaweiUser> users;
    private String validInfo4Stream;
    private String validKey4Stream;
    private String waitUnLockTime;

    public ArrayList<KeyValue> getAntiTamperURI() {
        return antiTamperURI;
    }

    public String getAreaid() {
        return areaid;
    }

    public String getAvailableHLSOTTNum() {
        return availableHLSOTTNum;
    }

    public String getBandwidth() {
        return bandwidth;
    }

    public String getBossID() {
        return bossID;
    }

    /**
     * Returns the value from the first configuration whose extension info holds the key. An
     * earlier configuration wins over a later one with the same key: for configurations [{},
     * {a=1}, {a=2}] and key "a", the result is "1".
     */
    public String getConfigurationValue(String key) {
        // If the key is null or empty, or the configuration list is empty, no search happens and
        // null is returned.
        if (!ServiceTools.isEmpty(configurations) && !TextUtils.isEmpty(key)) {
            for (HuaweiConfiguration configuration : configurations) {
                Map<String, String> extensionInfo = configuration.getExtensionInfo();

                // A configuration without extension info is skipped, and the search goes on to the
                // next one.
                if (ServiceTools.isEmpty(extensionInfo)) {
                    continue;
                }

                // Tests containsKey rather than a non-null result, so a key mapped to null stops
                // the search at once and returns null.
                if (extensionInfo.containsKey(key)) {
                    return extensionInfo.get(key);
                }
            }
        }

        // Also returned when no configuration holds the key. Callers cannot tell this case apart
        // from a key mapped to null.
        return null;
    }

    public ArrayList<HuaweiConfiguration> getConfigurations() {
        return configurations;
    }

    public String getCsrfToken() {
        return csrfToken;
    }

    public String getCurrenttime() {
        return currenttime;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDsmdomain() {
        return dsmdomain;
    }

    public String getDstTime() {
        return dstTime;
    }

    public String getEncryptToken() {
        return encryptToken;
    }

    public String getEpgurl() {
        return epgurl;
    }

    public String getIsFirstLogin() {
        return isFirstLogin;
    }

    public String getIsTriplePlay() {
        return isTriplePlay;
    }

    public String getLockedNum() {
        return lockedNum;
    }

    public String getLoginOccasion() {
        return loginOccasion;
    }

    public String getMgmtdomain() {
        return mgmtdomain;
    }

    public String getNeedSignEULA() {
        return needSignEULA;
    }

    public String getNtpdomain() {
        return ntpdomain;
    }

    public String getNtpdomainbackup() {
        return ntpdomainbackup;
    }

    public String getOpt() {
        return opt;
    }

    public HuaweiParameters getParameters() {
        return parameters;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public String getProfileId() {
        return profileId;
    }

    public ArrayList<HuaweiProfile> getProfiles() {
        return profiles;
    }

    public String getPwdResetTime() {
        return pwdResetTime;
    }

    public String getRemainLockedNum() {
        return remainLockedNum;
    }

    public String getRetcode() {
        return retcode;
    }

    public String getRetmsg() {
        return retmsg;
    }

    public String getRrsAddr() {
        return rrsAddr;
    }

    public String getSTBRCUsubscribed() {
        return STBRCUsubscribed;
    }

    public String getSessionid() {
        return sessionid;
    }

    public String getSubnetId() {
        return subnetId;
    }

    public String getTemplatename() {
        return templatename;
    }

    public String getTimezone() {
        return timezone;
    }

    public String getTransportprotocol() {
        return transportprotocol;
    }

    public String getUpgradedomain() {
        return upgradedomain;
    }

    public String getUserContentFilter() {
        return userContentFilter;
    }

    public String getUserContentListFilter() {
        return userContentListFilter;
    }

    public String getUserID() {
        return userID;
    }

    public String getUserToken() {
        return userToken;
    }

    public String getUsergroup() {
        return usergroup;
    }

    public ArrayList<HuaweiUser> getUsers() {
        return users;
    }

    public String getValidInfo4Stream() {
        return validInfo4Stream;
    }

    public String getValidKey4Stream() {
        return validKey4Stream;
    }

    public String getWaitUnLockTime() {
        return waitUnLockTime;
    }

    public String getcSessionId() {
        return cSessionId;
    }

    public String getjSessionId() {
        return jSessionId;
    }
}
