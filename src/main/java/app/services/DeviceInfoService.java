package app.services;

import android.app.Activity;
import android.net.Uri;

import hu.sydator.commons.threading.Cancellable;

/**
 * The user's login in a custom tab (OAuth authorization code with PKCE). ServiceLocator
 * .deviceInfoService holds it; OAuthLoginHandler implements it.
 */
public interface DeviceInfoService {

    Cancellable startLogin(Activity activity);

    /**
     * The PKCE verifier that the authorization code is exchanged with.
     */
    String getCodeVerifier();

    /**
     * The nonce that the login request carried.
     */
    String getNonce();

    /**
     * True when uri is a redirect of this flow, which handleUri would take.
     */
    boolean canHandle(Uri uri);

    /**
     * Handles a redirect back into the app; false when it is not one of this flow.
     */
    boolean handleUri(Activity activity, Uri uri);

    void reset();
}
