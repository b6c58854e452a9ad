/*
 * Models the authenticate response as mostly raw string fields with plain getters, plus helpers
 * that derive typed values. Typed settings come from the configurations list: a private lookup
 * picks a configuration by its cfgType code, a second reads one key from its map, and the public
 * getConfigurationValue scans every configuration for a key. The license URL is derived from ca or
 * caList and written back into widevineLicenseUrl, the only field a getter writes. Boolean flags
 * are computed by comparing raw strings such as "0" or "DT".
 */
package de.meldalio.entertaintv.services.model.huawei;

import com.google.gson.annotations.SerializedName;

import android.text.TextUtils;

import logging.Logger;

import de.meldalio.entertaintv.services.model.KeyValueMap;
import de.meldalio.entertaintv.services.util.ServiceTools;

import java.io.Serializable;
import java.util.ArrayList;

public class HuaweiDTAuthenticate implements Serializable {

    /**
     * Fixed so that serialized instances stay readable; changing it makes previously serialized
     * copies fail to load.
     */
    private static final long serialVersionUID = 5346133247990682844L;

/////////////////////////////////////////////////////////////////////////////////////////
/////////// PRIVATE MEMBERS
///////////////////////////////////////////////////////////////////////////////////////////

    private String retcode;
    private String retmsg;

    private String areaid;
    private String channelHashCode;
    /**
     * Gson reads this from the JSON key antiTamperURI, which differs from the field name only in
     * case.
     */
    @SerializedName("antiTamperURI")
    private KeyValueMap antiTamperUri;
    private String cSessionId;
    /**
     * ca is tried first and caList second when getWidevineLicenseUrl derives a license URL.
     */
    private HuaweiCaObject ca;
    private ArrayList<HuaweiCaObject> caList;
    /**
     * getCaDeviceInfoVuId logs every entry but reads the VUID of the first one only.
     */
    private ArrayList<HuaweiCaDeviceInfo> caDeviceInfo;

    private String dstTime;
    private String encryptToken;
    private String epgurl;
    /**
     * Raw string; isAtHome() treats only the exact text "0" as true.
     */
    private String isAtHome;
    private String isFirstLogin;
    private String isKidsModEnable;
    private String isTriplePlay;
    private String jSessionId;
    private String EPGGroupName;
    private String lockedNum;
    private String location;
    private String loginOccasion;
    private String needSignEULA;
    private String networkType;
    private String pwdResetTime;
    private String remainLockedNum;
    private String rrsAddr;
    private String sessionid;
    private String STBRCUsubscribed;
    private String templatename;
    private String timezone;
    private String transportprotocol;
    private ArrayList<HuaweiConfiguration> configurations;
    private String userContentFilter;
    private String userContentListFilter;
    /**
     * Read from the lowercase JSON key usergroup.
     */
    @SerializedName("usergroup")
    private String userGroup;
    private String userID;
    private String userToken;
    private String validInfo4Stream;
    private String validKey4Stream;
    private String waitUnLockTime;
    private String bandwidth;
    private String connectionType;
    private String availableHLSOTTNum;

    private HuaweiParameters parameters;
    private ArrayList<HuaweiProfile> profiles;
    private String profileId;

    /**
     * Read from the JSON key contractStatusISP; isDtCustomer compares it.
     */
    @SerializedName("contractStatusISP")
    private String contractStatusIsp;

    private String deviceId;
    private String deviceName;
    private String paymentType;
    private String csrfToken;
    private String currenttime;
    private String dsmdomain;
    private String mgmtdomain;
    private String ntpdomain;
    private String ntpdomainbackup;
    /**
     * Raw string read by getOpt, which maps it to a boolean.
     */
    private String opt;
    private String provisioningType;
    private String upgradedomain;
    private String subnetId;
    /**
     * Either filled from the response or, when that leaves it null, filled by
     * getWidevineLicenseUrl, which keeps a derived non-null value for later calls.
     */
    private String widevineLicenseUrl;

    public KeyValueMap getAntiTamperUri() {
        return antiTamperUri;
    }

///////////////////////////////////////////////////////////////////////////////////////////
/////////// GETTER
///////////////////////////////////////////////////////////////////////////////////////////

    public String getAreaid() {
        return areaid;
    }

    public String getAvailableHLSOTTNum() {
        return availableHLSOTTNum;
    }

    public String getBandwidth() {
        return bandwidth;
    }

    /**
     * Calls getVerimatrix on ca directly, so ca must be non-null here; getWidevineLicenseUrl
     * checks it instead.
     */
    public Verimatrix getCa() {
        return ca.getVerimatrix();
    }

    public ArrayList<HuaweiCaDeviceInfo> getCaDeviceInfo() {
        return caDeviceInfo;
    }

    /**
     * Returns null unless the list holds at least one entry; with two entries, for example, the
     * size and both entries are logged and the first entry's VUID is returned.
     */
    public String getCaDeviceInfoVuId() {
        String vuId = null;
        if (!ServiceTools.isEmpty(caDeviceInfo)) {
            Logger.log("caDevice", "caDeviceInfo size is: " + caDeviceInfo.size());
            for (HuaweiCaDeviceInfo item : caDeviceInfo) {
                Logger.log("caDevice", item.toString());
            }
            // Only index 0 is read; later entries influence nothing but the log output.
            vuId = caDeviceInfo.get(0).getVUID();
        }
        return vuId;
    }

    public ArrayList<HuaweiCaObject> getCaList() {
        return caList;
    }

    public String getChannelHashCode() {
        return channelHashCode;
    }

    public ArrayList<HuaweiConfiguration> getConfigurations() {
        return configurations;
    }

    public String getConnectionType() {
        return connectionType;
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

    public String getDeviceName() {
        return deviceName;
    }

    public String getDsmdomain() {
        return dsmdomain;
    }

    public String getDstTime() {
        return dstTime;
    }

    public String getEPGGroupName() {
        return EPGGroupName;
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

    public String getIsKidsModEnable() {
        return isKidsModEnable;
    }

    public String getIsTriplePlay() {
        return isTriplePlay;
    }

    public String getLocation() {
        return location;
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

    public String getNetworkType() {
        return networkType;
    }

    public String getNtpdomain() {
        return ntpdomain;
    }

    public String getNtpdomainbackup() {
        return ntpdomainbackup;
    }

    /**
     * True for every value except "0" in any case, so a missing field (null) gives true and "0"
     * gives false.
     */
    public boolean getOpt() {
        return !"0".equalsIgnoreCase(opt);
    }

    /** default will be "/policymode_hls2dash.mpd" **/
    public String getOttSuffixForTransformHlsToDash() {

        // Looks only in the configuration whose cfgType is "0"; if that configuration, its key or
        // a non-empty value is missing, the null or empty result leads to the default below.
        String suffix = getConfigurationValue(getConfiguration("0"), "OTTSuffixForTransformHLStoDASH");

        if (!TextUtils.isEmpty(suffix)) {
            return suffix;
        }
        return "/policymode_hls2dash.mpd";
    }

    public HuaweiParameters getParameters() {
        return parameters;
    }

    public String getPaymentType() {
        return paymentType;
    }

    /**
     * Reads playHeartBitInterval from the cfgType "2" configuration; "120" gives 120, while a
     * missing, empty or unparsable value such as "2m" gives 300.
     */
    public int getPlayHeartbeatInterval() {

        HuaweiConfiguration configuration = getConfiguration("2");
        String heartbeatInterval = getConfigurationValue(configuration, "playHeartBitInterval");

        if (!TextUtils.isEmpty(heartbeatInterval)) {
            try {
                // Integer.valueOf throws NumberFormatException for non-numeric text or values
                // outside the int range; the catch logs it and falls through to the default.
                return Integer.valueOf(heartbeatInterval);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
        // Fallback for every case in which no usable number was read.
        return 300;
    }

    public String getProfileId() {
        return profileId;
    }

    public ArrayList<HuaweiProfile> getProfiles() {
        return profiles;
    }

    public String getProvisioningType() {
        return provisioningType;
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

    public String getUserGroup() {
        return userGroup;
    }

    public String getUserID() {
        return userID;
    }

    public String getUserToken() {
        return userToken;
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

    public String getWidevineLicenseUrl() {
        // A value from the response or from an earlier call is returned first, so the search below
        // runs only while the field is null.
        if (widevineLicenseUrl != null) {
            return widevineLicenseUrl;
        }

        // Uses ca when it carries a non-empty multi-rights value; an empty value there means
        // caList is searched next.
        if (ca != null && ca.getVerimatrix() != null && !TextUtils.isEmpty(ca.getVerimatrix().getMultiRightsWidevine())) {
            widevineLicenseUrl = ca.getVerimatrix().getMultiRightsWidevine();
        } else if (!ServiceTools.isEmpty(caList)) {
            // The loop does not stop at a match: each entry with a Verimatrix overwrites the
            // result, so with entries A and B both set, B's value is returned.
            for (HuaweiCaObject caObject : caList) {
                Verimatrix verimatrix = caObject.getVerimatrix();
                if (verimatrix != null) {
                    widevineLicenseUrl = verimatrix.getMultiRightsWidevine();
                }
            }
        }

        // May be null when neither source yields a value; a null result is not stored, so the
        // search repeats on the next call.
        return widevineLicenseUrl;
    }

    public String getcSessionId() {
        return cSessionId;
    }

    public String getjSessionId() {
        return jSessionId;
    }

///////////////////////////////////////////////////////////////////////////////////////////
/////////// HELPER
///////////////////////////////////////////////////////////////////////////////////////////

    public boolean isAtHome() {
        // True only for the exact text "0"; null or any other value gives false.
        return "0".equals(isAtHome);
    }

    public boolean isDtCustomer() {
        // TextUtils.isEmpty also covers null before equalsIgnoreCase is called, and the
        // case-insensitive match accepts "dt" as well as "DT".
        return !TextUtils.isEmpty(contractStatusIsp) && contractStatusIsp.equalsIgnoreCase("DT");
    }

    /**
     * The only setter, so deviceName is the one field callers can replace after the object is
     * built.
     */
    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    /**
     * Returns the first configuration in list order whose cfgType equals the code, or null if none
     * does.
     */
    private HuaweiConfiguration getConfiguration(String cfgType) {
        if (!ServiceTools.isEmpty(configurations)) {
            for (HuaweiConfiguration configuration : configurations) {
                // The argument is the receiver of equals, so an entry with a null cfgType is
                // skipped instead of throwing; the code passed in must be non-null.
                if (cfgType.equals(configuration.getCfgType())) {
                    return configuration;
                }
            }
        }
        return null;
    }

    /**
     * Returns null rather than throwing for a null configuration, an empty map, an empty key or an
     * absent key, so it can take getConfiguration's result directly.
     */
    private String getConfigurationValue(HuaweiConfiguration cfg, String key) {
        if (cfg != null && !ServiceTools.isEmpty(cfg.getExtensionInfo())
                && !TextUtils.isEmpty(key)
                && cfg.getExtensionInfo().containsKey(key)) {

            return cfg.getExtensionInfo().get(key);
        }
        return null;
    }

    /**
     * Ignores cfgType and returns the first non-null value in list order; if two configurations
     * hold the same key, the earlier one wins.
     */
    public String getConfigurationValue(String key) {
        String configValue = null;
        if (!ServiceTools.isEmpty(configurations) && !TextUtils.isEmpty(key)) {
            for (HuaweiConfiguration cfg : configurations) {
               // A configuration without the key yields null here, which moves the search on to
               // the next configuration.
               configValue = getConfigurationValue(cfg, key);
               if (configValue != null) {
                   return configValue;
               }
            }
        }
        return configValue;
    }


}
