/*
 * A serializable holder for a heartbeat reply. It is mostly a set of version strings, one per kind
 * of user data, plus user, group and stream fields. Values are kept as the raw strings received.
 * Only three getters convert anything: getNextcallinterval turns seconds into milliseconds with a
 * fallback, getOpt turns a flag into a boolean, and getPersonalDataVersionsAsSingleMap flattens
 * the key/value entries into one map. toString prints every field.
 */
package de.meldalio.entertaintv.services.model.huawei;

import android.text.format.DateUtils;

import logging.Logger;

import de.meldalio.entertaintv.services.model.KeyValueMap;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("unused")
public class Heartbeat implements Serializable {
    /**
     * Already in milliseconds: 900000 ms is 15 minutes. It is returned unscaled whenever
     * nextcallinterval cannot be parsed.
     */
    public static final int DEFAULT_NEXT_CALL_INTERVAL = 900000;
    private static final long serialVersionUID = 2343688271541624796L;
    private String admProfileSharedContentVersion;
    private String appWhiteListVersion;
    private String areaid;
    private String bookmarkversion;
    private String channelHashCode;
    private String channelversion;
    private String DFCCVersion;
    private String extendedSatChannelVersion;
    private String favoversion;
    private String lockversion;
    /**
     * Held as text giving seconds; only getNextcallinterval interprets it.
     */
    private String nextcallinterval;
    private String opt;
    private Parameters parameters;
    private String personalChannelNoVersion;
    /**
     * Each entry is used as a map from String to String with "key" and "value" entries.
     */
    private KeyValueMap[] personalDataVersions;
    private String ppvversion;
    private String profileversion;
    private String pvrDataVersion;
    private String pvrversion;
    private String reminderversion;
    private String remotepvrversion;
    private String terminalSelfConfigVersion;
    private String userContentFilter;
    private String userContentListFilter;
    private String userGroupVersion;
    private String userid;
    private String uservalid;
    private String userSatVersion;
    private String usergroup;
    private String validInfo4Stream;
    private String validKey4Stream;

    public String getAdmProfileSharedContentVersion() {
        return admProfileSharedContentVersion;
    }

    public String getAppWhiteListVersion() {
        return appWhiteListVersion;
    }

    public String getAreaid() {
        return areaid;
    }

    public String getBookmarkversion() {
        return bookmarkversion;
    }

    public String getChannelHashCode() {
        return channelHashCode;
    }

    public String getChannelversion() {
        return channelversion;
    }

    public String getDFCCVersion() {
        return DFCCVersion;
    }

    public String getExtendedSatChannelVersion() {
        return extendedSatChannelVersion;
    }

    public String getFavoversion() {
        return favoversion;
    }

    public String getLockversion() {
        return lockversion;
    }

    /**
     * Converts the interval from seconds to milliseconds, and never throws, because any parse
     * failure is logged and replaced by the default.
     */
    public long getNextcallinterval() {
        try {
            // Example: "30" parses to 30, and 30 times SECOND_IN_MILLIS (1000) gives 30000. The
            // product is a long, so a large second count does not overflow int. Null, empty or
            // non-numeric text throws NumberFormatException, which the catch handles.
            return Integer.parseInt(nextcallinterval) * DateUtils.SECOND_IN_MILLIS;
        } catch (Exception e) {
            Logger.error("Heartbeat", e, "Failed to parse nextcallinterval. Using default value instead: " + DEFAULT_NEXT_CALL_INTERVAL);
        }

        // Reached only after a parse failure.
        return DEFAULT_NEXT_CALL_INTERVAL;
    }

    public boolean getOpt() {
        // Only "0" gives false. Any other value, including null and an empty string, gives true.
        return !"0".equalsIgnoreCase(opt);
    }

    public Parameters getParameters() {
        return parameters;
    }

    public String getPersonalChannelNoVersion() {
        return personalChannelNoVersion;
    }

    public KeyValueMap[] getPersonalDataVersions() {
        return personalDataVersions;
    }

    /**
     * Builds a new map on each call. A null array gives an empty map, and null entries are
     * skipped. A later entry with the same key replaces an earlier one, so [{key=a, value=1},
     * {key=a, value=2}] yields {a=2}. An entry without "key" is stored under a null key, which
     * HashMap allows.
     */
    public Map<String, String> getPersonalDataVersionsAsSingleMap() {
        Map<String, String> map = new HashMap<>();
        if (personalDataVersions != null) {
            for (Map<String, String> pdv : personalDataVersions) {
                if (pdv != null) {
                    map.put(pdv.get("key"), pdv.get("value"));
                }
            }
        }

        return map;
    }

    public String getPpvversion() {
        return ppvversion;
    }

    public String getProfileversion() {
        return profileversion;
    }

    public String getPvrDataVersion() {
        return pvrDataVersion;
    }

    public String getPvrversion() {
        return pvrversion;
    }

    public String getReminderversion() {
        return reminderversion;
    }

    public String getRemotepvrversion() {
        return remotepvrversion;
    }

    public String getTerminalSelfConfigVersion() {
        return terminalSelfConfigVersion;
    }

    public String getUserContentFilter() {
        return userContentFilter;
    }

    public String getUserContentListFilter() {
        return userContentListFilter;
    }

    public String getUserGroupVersion() {
        return userGroupVersion;
    }

    public String getUserSatVersion() {
        return userSatVersion;
    }

    public String getUsergroup() {
        return usergroup;
    }

    public String getUserid() {
        return userid;
    }

    public String getUservalid() {
        return uservalid;
    }

    public String getValidInfo4Stream() {
        return validInfo4Stream;
    }

    public String getValidKey4Stream() {
        return validKey4Stream;
    }

    @Override
    public String toString() {
        // Lists every field name with its raw value, one per line, so nextcallinterval and opt
        // appear unparsed rather than as their getter results.
        return "usergroup = " + usergroup +
                " \nchannelversion = " + channelversion +
                " \npersonalChannelNoVersion = " + personalChannelNoVersion +
                " \nprofileversion = " + profileversion +
                " \nuserid = " + userid +
                " \nuserContentListFilter = " + userContentListFilter +
                " \nterminalSelfConfigVersion = " + terminalSelfConfigVersion +
                " \npvrDataVersion = " + pvrDataVersion +
                " \nremotepvrversion = " + remotepvrversion +
                " \npvrversion = " + pvrversion +
                " \nchannelHashCode = " + channelHashCode +
                " \nparameters = " + parameters +
                " \nnextcallinterval = " + nextcallinterval +
                " \nreminderversion = " + reminderversion +
                " \nopt = " + opt +
                " \nextendedSatChannelVersion = " + extendedSatChannelVersion +
                " \nlockversion = " + lockversion +
                " \nuservalid = " + uservalid +
                " \nfavoversion = " + favoversion +
                " \nareaid = " + areaid +
                " \npersonalDataVersions = " + personalDataVersions +
                " \nadmProfileSharedContentVersion = " + admProfileSharedContentVersion +
                " \nbookmarkversion = " + bookmarkversion +
                " \nppvversion = " + ppvversion +
                " \nappWhiteListVersion = " + appWhiteListVersion +
                " \nuserContentFilter = " + userContentFilter +
                " \nuserSatVersion = " + userSatVersion +
                " \nvalidInfo4Stream = " + validInfo4Stream +
                " \nvalidKey4Stream = " + validKey4Stream +
                " \nuserGroupVersion = " + userGroupVersion +
                " \nDFCCVersion = " + DFCCVersion;
    }
}
