/*
 * Starts an OAuth authorization-code login with PKCE in a Custom Tab and reports the outcome as a
 * local broadcast. startLogin clears earlier state, then builds the authorization URL with a fresh
 * code verifier, challenge and nonce before launching it. The verifier and nonce stay in fields
 * and are exposed through getCodeVerifier and getNonce. A successful redirect broadcasts its
 * "code" parameter, while a "logout" segment or an abort broadcasts failure. Every broadcast
 * carries the hash code of the activity that started the login.
 */
package de.meldalio.entertaintv.smartphone.service.implementation;

import app.core.ServiceLocator;

import app.url.UrlBuilder;

import app.core3.SessionApplication;

import app.services.DeviceInfoService;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import de.meldalio.entertaintv.services.util.CryptoUtil;
import de.meldalio.entertaintv.smartphone.activities.BaseActivity;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;

import logging.Logger;

import androidx.browser.customtabs.CustomTabsIntent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.UUID;

public class OAuthLoginHandler extends LoginRedirectHandler implements DeviceInfoService {

    private String codeVerifier;
    private String nonce;
    private int activityHashCode;

    @Override
    protected LoginResult handleSegment(Activity activity, String segment) {
        // A "logout" segment counts as an aborted login and returns HANDLED. Any other segment
        // returns null.
        if ("logout".equals(segment)) {
            abortLogin(activity);
            return LoginResult.HANDLED;
        }
        return null;
    }

    @Override
    public hu.sydator.commons.threading.Cancellable startLogin(Activity activity) {
        // Clearing first keeps a verifier, nonce or activity hash from an earlier attempt out of
        // this one.
        reset();

        String loginUrlAuth = ServiceLocator.authManager.getEndpointAuthorization();

        // Nothing is launched and no broadcast is sent unless the activity is alive and is a
        // BaseActivity, the endpoint is non-empty, and a Custom Tabs intent could be built. The
        // method returns null in every case.
        if (AppUtils.isActivityAlive(activity) && activity instanceof BaseActivity) {
            if (!TextUtils.isEmpty(loginUrlAuth)) {
                CustomTabsIntent launchData = AppUtils.buildCustomTabsIntent(activity);
                if (launchData != null) {
                    initNonce();
                    // Captured before launching, so every later result broadcast names this
                    // activity.
                    activityHashCode = activity.hashCode();
                    Uri uri = Uri.parse(buildLoginUrl(loginUrlAuth).toString());
                    Logger.info(TAG, "Prepared login url: " + uri.toString());
                    launchLoginActivity(activity, launchData, uri, 101);
                    // Set only after a launch has actually been requested.
                    pending = true;
                }
            }
        }
        return null;
    }

    @Override
    protected void abortLogin(Activity activity) {
        super.abortLogin(activity);
        // An abort reports failure with a null authorization code.
        broadcastLoginResult(false, null);
    }

    private UrlBuilder buildLoginUrl(String endpoint) {
        // A new verifier is made for each URL. Its S256 challenge goes into the URL, and the
        // verifier itself is kept for getCodeVerifier.
        codeVerifier = CryptoUtil.generateOauthCodeVerifier();
        nonce = UUID.randomUUID().toString();
        UrlBuilder builder = createLoginUrl(endpoint);

        builder.addQueryParam("code_challenge", CryptoUtil.generateOauthCodeChallenge(codeVerifier));
        builder.addQueryParam("code_challenge_method", "S256");
        builder.addQueryParam("scope", "openid offline_access");
        builder.addQueryParam("prompt", "x-no-sso");
        // The claims value is a JSON object asking for a specific claim in the ID token.
        builder.addQueryParam("claims", "{\"id_token\":{\"urn:telekom.com:all\":null}}");
        builder.addQueryParam("nonce", nonce);

        Logger.debug(TAG, "Login url: " + builder.toString());

        return builder;
    }

    @Override
    protected void handleLoginSuccess(Activity activity, Uri uri) {
        // The code is read from the redirect URI as is and broadcast as a success even if the
        // parameter is absent.
        String authCode = uri.getQueryParameter("code");
        broadcastLoginResult(true, authCode);
    }

    private void broadcastLoginResult(boolean result, String code) {
        Logger.debug(TAG, "broadcastLoginResult(result: " + result + ")");

        Intent intent = new Intent("broadcast.login.result");
        intent.putExtra("loginSuccess", result);
        intent.putExtra("authorizationCode", code);
        // Zero when reset ran and no login was launched since.
        intent.putExtra("activityHashCode", activityHashCode);

        LocalBroadcastManager.getInstance(SessionApplication.getAppContext()).sendBroadcast(intent);
    }

    @Override
    public String getCodeVerifier() {
        return codeVerifier;
    }

    @Override
    public String getNonce() {
        return nonce;
    }

    @Override
    public void reset() {
        super.reset();
        codeVerifier = null;
        nonce = null;
        activityHashCode = 0;
    }
}
