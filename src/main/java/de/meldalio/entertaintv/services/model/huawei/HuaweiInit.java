/*
 * Bundles an EPG HTTPS URL, an authentication object, two string maps and a cnonce, all set once
 * by the constructor with no setters afterwards. Configuration getters delegate to the
 * authentication object and return null when it is absent, while getSam3Url reads the bootstrap
 * map with an empty-string fallback. isValid and validate test the same eight values for null, one
 * returning false and the other throwing.
 */
package de.meldalio.entertaintv.services.model.huawei;

import android.text.TextUtils;

import de.meldalio.entertaintv.services.ServiceException;
import de.meldalio.entertaintv.services.util.ServiceTools;

import java.io.Serializable;
import java.util.Map;

/**
 * This class holds some important data for establishing a connection to huawei.
 */
public class HuaweiInit implements Serializable {

//////////////////////////////////////////////////////////////////////////////////////
//////////// STATIC
//////////////////////////////////////////////////////////////////////////////////////

    public static final String SAM3_SERVICE_URL = "SAM3ServiceURL";

	private static final long serialVersionUID = 2310830405458987048L;

//////////////////////////////////////////////////////////////////////////////////////
//////////// PRIVATE VARIABLES
//////////////////////////////////////////////////////////////////////////////////////
	
	private String epgHttpsUrl;
	/**
	 * isValid and validate also require the session IDs and CSRF token read from this object.
	 */
	private HuaweiAuthenticate huaweiAuthenticate;
	private Map<String,String> customizeConfig; 
	/**
	 * Keyed by entrypoint, as read by getSam3Url.
	 */
	private Map<String,String> sam3BootstrapUrls;
    private String cnonce;
    
//////////////////////////////////////////////////////////////////////////////////////
//////////// INITIALIZER
//////////////////////////////////////////////////////////////////////////////////////
    
	public HuaweiInit(String epgHttpsUrl, HuaweiAuthenticate huaweiAuthenticate, Map<String,String> customizeConfig, Map<String,String> sam3BootstrapUrls, String cnonce) {
		// Nothing is checked here, so callers rely on isValid or validate before using the values.
		this.epgHttpsUrl = epgHttpsUrl;
		this.huaweiAuthenticate = huaweiAuthenticate;
		this.customizeConfig = customizeConfig;
		this.sam3BootstrapUrls = sam3BootstrapUrls;
		this.cnonce = cnonce;
	}

//////////////////////////////////////////////////////////////////////////////////////
//////////// GETTER
//////////////////////////////////////////////////////////////////////////////////////

    private boolean hasAuthenticate() {
        // Returns true when huaweiAuthenticate is null; the three configuration getters below use
        // it to return null instead of calling on an absent object.
        return huaweiAuthenticate == null;
    }

    public String getBootstrapUrl() {
        // Returns null when hasAuthenticate() is true, otherwise whatever getConfigurationValue
        // returns for the VODConfigueURL key.
        return hasAuthenticate() ? null : huaweiAuthenticate.getConfigurationValue("VODConfigueURL");
    }

    public String getCnonce() {
    	return cnonce;
    }

    public Map<String, String> getCustomizeConfig() {
    	return customizeConfig;
    }
    
    public String getEpgHttpsUrl() {
    	return epgHttpsUrl;
    }
    
    public HuaweiAuthenticate getHuaweiAuthenticate() {
    	return huaweiAuthenticate;
    }

    public String getIptvChannelNamespace() {
        return hasAuthenticate() ? null : huaweiAuthenticate.getConfigurationValue("IPTVChannelNameSpace");
    }

    public String getOttChannelNameSpace() {
        return hasAuthenticate() ? null : huaweiAuthenticate.getConfigurationValue("OTTChannelNameSpace");
    }

    public Map<String, String> getSam3BootstrapUrls() {
        return sam3BootstrapUrls;
    }

	/**
	 * Returns the URL stored under the entrypoint key; a map that ServiceTools.isEmpty reports
	 * empty, a missing key or an empty URL all give "", so the result is never null.
	 */
	public String getSam3Url(String entrypoint) {
    	String host = "";
        if (!ServiceTools.isEmpty(sam3BootstrapUrls)) {
            String url = sam3BootstrapUrls.get(entrypoint);
            if (!TextUtils.isEmpty(url)) {
                host = url;
            }
        }
        return host;
	}

//////////////////////////////////////////////////////////////////////////////////////
//////////// HELPER
//////////////////////////////////////////////////////////////////////////////////////

	public boolean isValid() {
		// Because && short-circuits, the session IDs and CSRF token are read only after
		// huaweiAuthenticate has been checked for null.
		return ((epgHttpsUrl != null) && (huaweiAuthenticate != null) && (huaweiAuthenticate.getcSessionId() != null) && (huaweiAuthenticate.getjSessionId() != null) && (huaweiAuthenticate.getCsrfToken() != null) && (customizeConfig != null) && (cnonce != null) && (sam3BootstrapUrls != null));
	}

    /**
     * Throws ServiceException with INVALID_RESPONSE if any of the eight values is null, otherwise
     * returns this, so it can be chained as new HuaweiInit(...).validate().
     */
    public HuaweiInit validate() throws ServiceException {

		// This is isValid's condition negated; a change to one list must be made in the other, or
		// the two checks will disagree.
		if ((epgHttpsUrl == null) || (huaweiAuthenticate == null) || (huaweiAuthenticate.getcSessionId() == null) || (huaweiAuthenticate.getjSessionId() == null) || (huaweiAuthenticate.getCsrfToken() == null) || (customizeConfig == null) || (cnonce == null) || (sam3BootstrapUrls == null)) {
			throw new ServiceException(ServiceException.StatusCode.INVALID_RESPONSE, "HuaweiInit missing vital information");
		}

        return this;
	}

}
