/*
 * Turns four fixed keys of a key-value map into typed getters, all routed through one private
 * lookup that replaces an absent key with an empty string; retcode is kept alongside the map.
 */
package de.meldalio.entertaintv.services.model.huawei;

import de.meldalio.entertaintv.services.model.KeyValueMap;

import java.io.Serializable;

public class HuaweiCustomizeConfig implements Serializable {

    private static final long serialVersionUID = 1063746475978059571L;

    /**
     * Key names looked up in extensionInfo by the getters below; each getter passes exactly one of
     * them to getValueByKey.
     */
    private static final String SAM3SERVICEURL = "SAM3ServiceURL";
    private static final String OAUTHCLIENTID = "OAuthClientId";
    private static final String OAUTHCLIENTSECRET = "OAuthClientSecret";
    private static final String OAUTHSCOPE = "OAuthScope";

    private KeyValueMap extensionInfo;

    private String retcode;

    /**
     * Checks containsKey before get, so an absent key yields "" instead of whatever get would
     * return; extensionInfo must be non-null whenever one of the four getters is called.
     */
    private String getValueByKey(String key) {
        if (extensionInfo.containsKey(key)) {
            return extensionInfo.get(key);
        }
        return "";
    }

    public KeyValueMap getExtensionInfo() {
        return extensionInfo;
    }

    public String getOAuthClientId() {
        return getValueByKey(OAUTHCLIENTID);
    }

    public String getOAuthClientSecret() {
        return getValueByKey(OAUTHCLIENTSECRET);
    }

    public String getOAuthScope() {
        return getValueByKey(OAUTHSCOPE);
    }

    public String getRetcode() {
        return retcode;
    }

    public String getSAM3ServiceURL() {
        return getValueByKey(SAM3SERVICEURL);
    }

}
