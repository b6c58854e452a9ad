/*
 * Holds four strings for a license request, three of them read from JSON keys named in
 * @SerializedName, with getters as the only behaviour.
 */
package de.meldalio.entertaintv.services.model.huawei;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Wrapper for Huawei license trigger data
 */
public class HuaweiGetLicenseTrigger implements Serializable {

//////////////////////////////////////////////////////////////////////////////////////
//////////// PRIVATE VARIABLES
//////////////////////////////////////////////////////////////////////////////////////

    private String customData;

    @SerializedName("domainServerID")
    private String domainServerId;

    /**
     * The JSON key is the upper-case KID, while the getter exposes it as keyId.
     */
    @SerializedName("KID")
    private String keyId;

    @SerializedName("licenseURL")
    private String licenseUrl;

//////////////////////////////////////////////////////////////////////////////////////
//////////// GETTER
//////////////////////////////////////////////////////////////////////////////////////

    public String getCustomData() {
        return customData;
    }

    public String getDomainServerId() {
        return domainServerId;
    }

    public String getKeyId() {
        return keyId;
    }

    public String getLicenseUrl() {
        return licenseUrl;
    }
}
