package de.meldalio.entertaintv.smartphone.service.implementation;

import app.core.ServiceLocator;

import app.url.UrlBuilder;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.browser.customtabs.CustomTabsIntent;

import de.meldalio.entertaintv.smartphone.model.WebClientResponse;
import de.meldalio.entertaintv.smartphone.utils.AppUtils;

import logging.Logger;

import java.security.SecureRandom;
import java.util.List;

/**
 * A flow that opens a login in a custom tab and takes the redirects back into the app
 * (ngtvapp://return/SEGMENT). The "login" redirect is checked against the state sent with the
 * request; other segments go to the subclass. An account_selection_required answer opens the
 * logout page once (request 102), whose redirect the subclass handles.
 */
public abstract class LoginRedirectHandler {

    protected static final String TAG = "LoginRedirectHandler";

    protected final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * True while a custom tab of this flow is open.
     */
    protected boolean pending;

    /**
     * The "state" sent with the login request; 0 while no flow runs.
     */
    private int state;

    private int remainingRetries;

    /**
     * Set once the flow is past its login, so that a repeated login redirect is not taken again.
     */
    private boolean redirectFlag;

    public enum LoginResult {
        LOGIN_RETRY_ONCE, LOGIN_INVALID_GRANT, LOGIN_ERROR, LOGIN_OK, HANDLED, NOT_HANDLED
    }

    /**
     * Handles a redirect other than "login"; null when this flow does not take it.
     */
    protected abstract LoginResult handleSegment(Activity activity, String segment);

    protected abstract void handleLoginSuccess(Activity activity, Uri uri);

    protected void initNonce() {
        state = new SecureRandom().nextInt(999999) + 1;
    }

    protected boolean hasNonce() {
        return state != 0;
    }

    protected void setRedirectFlag() {
        redirectFlag = true;
    }

    protected void clearRedirectFlag() {
        redirectFlag = false;
    }

    /**
     * The authorization request; a state is drawn when the flow has none yet.
     */
    protected UrlBuilder createLoginUrl(String endpoint) {
        if (!hasNonce()) {
            initNonce();
        }
        UrlBuilder builder = new UrlBuilder(endpoint);
        builder.addQueryParam("client_id", ServiceLocator.serviceRegistry.getControlMetadata().getSam3ClientId());
        builder.addQueryParam("redirect_uri", "ngtvapp://return/login");
        builder.addQueryParam("response_type", "code");
        builder.addQueryParam("state", String.valueOf(state));
        return builder;
    }

    /**
     * Opens uri in the custom tab for a result, so that closing the tab reaches the activity's
     * onActivityResult under requestCode.
     */
    protected void launchLoginActivity(Activity activity, CustomTabsIntent customTabsIntent, Uri uri, int requestCode) {
        customTabsIntent.intent.setData(uri);
        activity.startActivityForResult(customTabsIntent.intent, requestCode, customTabsIntent.startAnimationBundle);
    }

    public boolean canHandle(Uri uri) {
        if (uri == null || !"return".equals(uri.getHost()) || !hasNonce()) {
            return false;
        }
        List<String> segments = uri.getPathSegments();
        if (segments.isEmpty()) {
            return false;
        }
        if ("login".equals(segments.get(0))) {
            return !redirectFlag && String.valueOf(state).equals(uri.getQueryParameter("state"));
        }
        return true;
    }

    public boolean handleUri(Activity activity, Uri uri) {
        if (!canHandle(uri)) {
            return false;
        }
        String segment = uri.getPathSegments().get(0);
        Logger.debug(TAG, "Redirect segment: " + segment);

        LoginResult result = "login".equals(segment) ? parseLoginResponse(uri).getError() : handleSegment(activity, segment);
        if (result == null) {
            return false;
        }
        switch (result) {
            case LOGIN_OK:
                pending = false;
                handleLoginSuccess(activity, uri);
                break;
            case LOGIN_RETRY_ONCE:
                if (remainingRetries > 0) {
                    remainingRetries--;
                    launchLogout(activity);
                } else {
                    abortLogin(activity);
                }
                break;
            case LOGIN_INVALID_GRANT:
            case LOGIN_ERROR:
                abortLogin(activity);
                break;
            default:
                break;
        }
        return result != LoginResult.NOT_HANDLED;
    }

    private WebClientResponse parseLoginResponse(Uri uri) {
        String error = uri.getQueryParameter("error");
        if (error == null) {
            return new WebClientResponse(LoginResult.LOGIN_OK);
        }
        switch (error) {
            case "invalid_grant":
                return new WebClientResponse(LoginResult.LOGIN_INVALID_GRANT);
            case "account_selection_required":
                return new WebClientResponse(LoginResult.LOGIN_RETRY_ONCE);
            default:
                return new WebClientResponse(LoginResult.LOGIN_ERROR);
        }
    }

    private void launchLogout(Activity activity) {
        String endpoint = ServiceLocator.authManager.getEndpointLogout();
        CustomTabsIntent customTabsIntent = AppUtils.buildCustomTabsIntent(activity);
        if (TextUtils.isEmpty(endpoint) || customTabsIntent == null) {
            abortLogin(activity);
            return;
        }
        UrlBuilder builder = new UrlBuilder(endpoint);
        builder.addQueryParam("skinID", "no_scr");
        builder.addQueryParam("redirectURL", "ngtvapp://return/logout");
        launchLoginActivity(activity, customTabsIntent, Uri.parse(builder.toString()), 102);
        pending = true;
    }

    /**
     * Ends the flow as failed: its redirects are no longer taken.
     */
    protected void abortLogin(Activity activity) {
        pending = false;
        state = 0;
    }

    public void reset() {
        pending = false;
        state = 0;
        remainingRetries = 1;
        redirectFlag = false;
    }
}
