/*
 * Client interface that adds response handling through sign-in callbacks and stopping the session.
 */
package app.signin;

import signinapi.SignInCallbacks;

public interface SignInClient extends com.google.android.gms.common.api.a_2.f_2 {

    void handleResponse(SignInCallbacks callbacks);

    void stopSession();
}
