/*
 * Holds the serializable login state: the login result, user info, one token set per backend, an
 * id token and an EPG refresh token, all supplied through the constructor. Validity is derived
 * from the login result's return code matching SUCCESS, and the REST-parameter check requires all
 * three session values. Channel namespaces and the bootstrap URL are read from the extension map
 * of the first configuration, behind a guard that returns null when any part of that path is
 * missing. The string constants name the return codes that callers compare against.
 */
package de.meldalio.entertaintv.services.model;

import de.meldalio.entertaintv.services.model.huawei.HuaweiConfiguration;
import de.meldalio.entertaintv.services.model.huawei.HuaweiDTAuthenticate;
import de.meldalio.entertaintv.services.model.huawei.settings.UserPermission;
import de.meldalio.entertaintv.services.model.sam3.IdToken;
import de.meldalio.entertaintv.services.model.sam3.Sam3Tokens;
import de.meldalio.entertaintv.services.model.sam3.UserInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Model of the Authentication Service.
 */
public class Authentication implements Serializable {

    private static final String TAG = Authentication.class.getSimpleName();

    /**
     * Serial Version UID for serialization compatibility.
     */
    private static final long serialVersionUID = 2160288574324706071L;

    /**
     * Constant representing the success code of the authentication.
     */
    public static final String SUCCESS = "0";

    /**
     * The codes are strings and must be compared with equals on the exact text, including the
     * negative ones such as "-1".
     */
    public static final String CONCURRENCY_SUBSCRIBE_BEFORE_PLAYING = "85983487";
    public static final String ERROR_CODE_SUBSCRIBER_NOT_AUTHENTICATED = "85983527";
    public static final String ERROR_CODE_SUBSCRIBER_NOT_AUTHENTICATED_2 = "85983529";
    public static final String ERROR_CODE_SUBSCRIBER_IP_ADDRESS_CHANGED = "85983549";
    public static final String ERROR_CODE_PVR_NO_RIGHTS_1 = "85983582";
    public static final String ERROR_CODE_PVR_NO_RIGHTS_2 = "85983286";
    public static final String ERROR_CODE_PVR_NO_RIGHTS_3 = "85983625";
    public static final String ERROR_CODE_SUBSCRIBER_SERVICE_HAVE_CHANGED = "85983539";
    public static final String ERROR_CODE_SUBSCRIBER_ATTRIBUTE_HAVE_CHANGED = "85983604";
    public static final String ERROR_CODE_SUBSCRIBER_ACCOUNT_IS_DELETED = "85983520";
    public static final String ERROR_CODE_SUBSCRIBER_ACCOUNT_IS_SUSPENDED = "85983521";

    public static final String ERROR_CODE_SUBSCRIBER_DEVICE_REPLACED_1 = "85983522";
    public static final String ERROR_CODE_SUBSCRIBER_DEVICE_REPLACED_2 = "85983523";
    public static final String ERROR_CODE_SUBSCRIBER_DEVICE_REPLACED_3 = "85983797";
    public static final String ERROR_CODE_SUBSCRIBER_DEVICE_REPLACED_4 = "85983552";
    public static final String RET_CODE_EPG_RETRY_WITH_TIMEOUT_1 = "-1";
    public static final String RET_CODE_EPG_RETRY_WITH_TIMEOUT_2 = "87097345";
    public static final String RET_CODE_EPG_RETRY_WITH_TIMEOUT_3 = "87031811";
    public static final String RET_CODE_EPG_RETRY_WITH_TIMEOUT_4 = "83886084";
    public static final String RET_CODE_EPG_RETRY_WITH_TIMEOUT_5 = "85983868";

    public static final String RET_CODE_EPG_RETRY_1 = "85983524";
    public static final String RET_CODE_EPG_RETRY_2 = "85983525";

    public static final String CONCURRENCY_NUMBER_OF_PLAYBACK_SESSION_EXCEED_1 = "85983417";
    public static final String CONCURRENCY_NUMBER_OF_PLAYBACK_SESSION_EXCEED_2 = "85983434";
    public static final String CONCURRENCY_NUMBER_OF_PLAYBACK_SESSION_EXCEED_3 = "85983534";

    public static final String RET_CODE_LOGIN_DEVICE_LIST_FULL = "33619984";
    public static final String RET_CODE_LOGIN_DEVICE_LIST_FULL_2 = "85983545";
    public static final String RET_CODE_SUBSCRIBER_NOT_LOG_IN = "85983406";
    public static final String RET_CODE_SUBSCRIBER_LOGGED_OUT = "-2";
    public static final String RET_CODE_SUBSCRIBER_DEREGISTER = "-3";
    public static final String RET_CODE_SUBSCRIBER_INVALID_OR_PASSWORD = "33620481";

    public static final String CONCURRENCY_NO_PLAYBACK_URL = "85983518";
    public static final String CONCURRENCY_SUBSCRIBER_GEO_BLOCKED = "85983372";

    public static final String CONCURRENCY_NETWORK_ERROR = "85983799";

    /**
     * Contains the details of the login
     */
    private UserInfo userInfo;

    private HuaweiDTAuthenticate huaweiDTAuthenticate;

    /**
     * One token set per backend, assigned only in the constructor; any of them may be null.
     */
    private Sam3Tokens epgTokens;
    private Sam3Tokens vodTokens;
    private Sam3Tokens streamManagerTokens;
    private Sam3Tokens smartHubTokens;
    private Sam3Tokens dcpTokens;

    /**
     * The only state changed after construction, updated in place by updateIdToken.
     */
    private IdToken idToken;

    /**
     * Creates an Authentication from the login result, the user info and the tokens.
     */
    public Authentication(final HuaweiDTAuthenticate huaweiDTAuthenticate,
                          final UserInfo userInfo,
                          final Sam3Tokens epgTokens,
                          final Sam3Tokens vodTokens,
                          final Sam3Tokens streamManagerTokens,
                          final IdToken idToken,
                          final Sam3Tokens dcpTokens,
                          final Sam3Tokens smartHubTokens,
                          final String epgRefreshToken
    ) {
        // The constructor stores every argument as given, without null checks; epgRefreshToken is
        // the last parameter but is declared further down.
        this.huaweiDTAuthenticate = huaweiDTAuthenticate;
        this.userInfo = userInfo;
        this.epgTokens = epgTokens;
        this.vodTokens = vodTokens;
        this.epgRefreshToken = epgRefreshToken;
        this.streamManagerTokens = streamManagerTokens;
        this.idToken = idToken;
        this.dcpTokens = dcpTokens;
        this.smartHubTokens = smartHubTokens;
    }

    /**
     * A missing token counts as expired, the same as a token whose expiry has passed.
     */
    private boolean isTokenExpired(final Sam3Tokens token) {
        if (token == null || token .isExpired()) {
            return true;
        }
        return false;
    }

    /**
     * True as soon as any link is missing, which keeps get(0) and the map lookups from failing on
     * a null or empty list; only the first configuration is ever consulted.
     */
    private boolean missingExtensionsInfo() {
        return (huaweiDTAuthenticate == null
                || huaweiDTAuthenticate.getConfigurations() == null
                || huaweiDTAuthenticate.getConfigurations().isEmpty()
                || huaweiDTAuthenticate.getConfigurations().get(0).getExtensionInfo() == null
                || huaweiDTAuthenticate.getConfigurations().get(0).getExtensionInfo().isEmpty());
    }

    /**
     * @return the Object of the huaweiDTAuthenticate.
     */
    public HuaweiDTAuthenticate getHuaweiDTAuthenticate() {
        return huaweiDTAuthenticate;
    }

    private String epgRefreshToken;

    /**
     * @return the user info.
     */
    public UserInfo getUserInfo() {
        return userInfo;
    }

    /**
     * @return returns true if the authentication is valid, false otherwise.
     */
    public boolean isValid() {
        // For example, a retcode of "0" gives true, while a null login result or any other code
        // gives false.
        return huaweiDTAuthenticate != null && SUCCESS.equals(huaweiDTAuthenticate.getRetcode());
    }

    /**
     * @return returns true if any of the required REST client parameters are
     * invalid, false otherwise.
     */
    public boolean hasInvalidRestClientParams() {
        // True if the login result is null or if any one of the two session ids or the CSRF token
        // is null.
        return (huaweiDTAuthenticate == null ||
                huaweiDTAuthenticate.getcSessionId() == null ||
                huaweiDTAuthenticate.getjSessionId() == null ||
                huaweiDTAuthenticate.getCsrfToken() == null);
    }

    public String getOttChannelNameSpace() {
        // Returns null both when the extension info is missing and when the map has no such key.
        return missingExtensionsInfo() ? null : huaweiDTAuthenticate.getConfigurations().get(0).getExtensionInfo().get("OTTChannelNameSpace");
    }

    public String getIptvChannelNamespace() {
        return missingExtensionsInfo() ? null : huaweiDTAuthenticate.getConfigurations().get(0).getExtensionInfo().get("IPTVChannelNameSpace");
    }

    public String getBootstrapUrl() {
        // The key must match the map entry exactly as spelled, or the lookup returns null.
        return missingExtensionsInfo() ? null : huaweiDTAuthenticate.getConfigurations().get(0).getExtensionInfo().get("VODConfigueURL");
    }

    public String getEpgRefreshToken() {
        return epgRefreshToken;
    }

    public IdToken getIdToken() {
        return idToken;
    }

    public void updateIdToken(HashMap<UserPermission, Boolean> userPermissions) {
        // Does nothing when no id token was supplied at login.
        if (idToken != null) {
            idToken.update(userPermissions);
        }
    }

    public boolean getPrivacyOpt() {
        // Gives false when there is no login result, rather than throwing.
        return huaweiDTAuthenticate != null && huaweiDTAuthenticate.getOpt();
    }

}
