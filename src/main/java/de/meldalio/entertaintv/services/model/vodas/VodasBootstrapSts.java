/*
 * Holds the token service block of the startup configuration: the URLs for obtaining, authorizing
 * and revoking tokens plus the client and device identifiers, each exposed through a plain getter
 * with no further processing.
 */
package de.meldalio.entertaintv.services.model.vodas;

import java.io.Serializable;

public class VodasBootstrapSts implements Serializable {

    // sts -> tokensUrl
    private String tokensUrl;

    private String authorizeTokensUrl;

    // sts -> revokeUrl
    private String revokeUrl;

    // sts -> clientId
    private String clientId;

    // sts -> deviceToken
    private String deviceToken;

    public String getAuthorizeTokensUrl() {
        return authorizeTokensUrl;
    }

    public String getClientId() {
        return clientId;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public String getRevokeUrl() {
        return revokeUrl;
    }

    public String getTokensUrl() {
        return tokensUrl;
    }
}
