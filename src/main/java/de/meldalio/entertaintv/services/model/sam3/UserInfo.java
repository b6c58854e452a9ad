/*
 * Extends the ID-token claims with profile strings and feature entitlements, filled by Gson from
 * the claim key on each field, including the inherited IdToken fields and their permission logic.
 * Feature claims are primitive booleans, so any claim missing from the JSON leaves them false. The
 * storage claim is a nullable Integer that is read back as 0 when absent. Getters only return the
 * stored values, and nothing in the class changes them.
 */
package de.meldalio.entertaintv.services.model.sam3;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserInfo extends IdToken implements Serializable {
    private static final long serialVersionUID = -620979687809559820L;

    @SerializedName("urn:telekom.com:anid")
    @Nullable
    private String anid;

    @SerializedName("urn:telekom.com:displayname")
    @Nullable
    private String displayName;

    @SerializedName("urn:telekom.com:email")
    @Nullable
    private String email;

    @Nullable
    private String sub;

    /**
     * An absent or null feature claim leaves this field and the other primitive booleans below at
     * false, since Gson keeps the constructor default.
     */
    @SerializedName("urn:telekom.com.feature:/feature/tv/convergent_eons")
    private boolean convergentEons;

    @SerializedName("urn:telekom.com.feature:/feature/tv/dvb-s-allowed")
    private boolean dvbsAllowed;

    @SerializedName("urn:telekom.com.feature:/feature/tv/iptv-allowed")
    private boolean iptvAllowed;

    @SerializedName("urn:telekom.com.feature:/feature/ngtv/ngtv-allowed")
    private boolean ngtvAllowed;

    @SerializedName("urn:telekom.com.feature:/feature/ngtv/ngtv-allowed-tobemigrated")
    private boolean ngtvAllowedTobemigrated;

    @SerializedName("urn:telekom.com.feature:/feature/ngtv/ngtv-basis-tv-allowed")
    private boolean ngtvBasisTvAllowed;

    @SerializedName("urn:telekom.com.feature:/feature/tv/ngtv-hybrid-allowed")
    private boolean ngtvHybridAllowed;

    @SerializedName("urn:telekom.com.feature:/feature/ngtv/ngtv-iptv-allowed")
    private boolean ngtvIptvAllowed;

    @SerializedName("urn:telekom.com.feature:/feature/ngtv/ngtv-migrated")
    private boolean ngtvMigrated;

    @SerializedName("urn:telekom.com.feature:/feature/tv/recording-allowed")
    private boolean recordingAllowed;

    @SerializedName("urn:telekom.com.feature:/feature/tcom_dsl/access")
    private boolean tcomDslAccess;

    @SerializedName("urn:telekom.com.feature:/feature/tv/testing-livetv-test")
    private boolean testingLivetvTest;

    @SerializedName("urn:telekom.com.feature:/feature/videoload/use")
    private boolean useVideoload;

    /**
     * Kept nullable so that a missing claim stays distinct from an explicit 0 inside the object,
     * though getnPvrStorage hides the difference.
     */
    @SerializedName("urn:telekom.com.feature:/feature/tv/atrstorage+X")
    @Nullable
    private Integer nPvrStorage;

    @SerializedName("urn:telekom.com.feature:/feature/tv/convergent_a2r_mobile")
    private boolean hasNpvr;


    /**
     * The profile getters return the raw claim strings, or null when the claim was missing.
     */
    @Nullable
    public String getAnid() {
        return anid;
    }

    @Nullable
    public String getDisplayName() {
        return displayName;
    }

    @Nullable
    public String getEmail() {
        return email;
    }

    @Nullable
    public String getSub() {
        return sub;
    }

    /**
     * Unboxes with a null check: a missing claim gives 0, and a claim of 50 gives 50.
     */
    public int getnPvrStorage() {
        return nPvrStorage == null ? 0 : nPvrStorage;
    }

    /**
     * Reads the claim mapped onto hasNpvr, which is independent of getnPvrStorage, so either can
     * be set without the other.
     */
    public boolean hasNpvr() {
        return hasNpvr;
    }

    public boolean isConvergentEons() {
        return convergentEons;
    }

    public boolean isDvbsAllowed() {
        return dvbsAllowed;
    }

    public boolean isIptvAllowed() {
        return iptvAllowed;
    }

    public boolean isNgtvAllowed() {
        return ngtvAllowed;
    }

    public boolean isNgtvAllowedTobemigrated() {
        return ngtvAllowedTobemigrated;
    }

    public boolean isNgtvBasisTvAllowed() {
        return ngtvBasisTvAllowed;
    }

    public boolean isNgtvHybridAllowed() {
        return ngtvHybridAllowed;
    }

    public boolean isNgtvIptvAllowed() {
        return ngtvIptvAllowed;
    }

    public boolean isNgtvMigrated() {
        return ngtvMigrated;
    }

    public boolean isRecordingAllowed() {
        return recordingAllowed;
    }

    public boolean isTcomDslAccess() {
        return tcomDslAccess;
    }

    public boolean isTestingLivetvTest() {
        return testingLivetvTest;
    }

    public boolean isUseVideoload() {
        return useVideoload;
    }
}
