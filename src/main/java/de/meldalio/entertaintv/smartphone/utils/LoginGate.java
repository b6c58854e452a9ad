/*
 * Runs a callback only once the user is signed in, and starts the sign-in flow when needed. If the
 * user is already logged in, requireLogin passes at once. Otherwise it registers a one-shot
 * login-state listener on the hosting BaseActivity and starts the login. When the state changes,
 * it pushes a splash fragment as an overlay. The splash init result pops the overlay and then
 * passes or fails the callback.
 */
package de.meldalio.entertaintv.smartphone.utils;

import android.app.Activity;
import android.content.Context;

import app.core.ServiceLocator;
import app.details.SplashFragment;

import app.callback.PlayerCallback;

import de.meldalio.entertaintv.services.ServiceException;
import de.meldalio.entertaintv.smartphone.activities.BaseActivity;

/**
 *  Requests sign-on when needed in a self-contained call
 */
public class LoginGate
{
    /**
     * Must be a NavigationHost for the overlay methods and a BaseActivity for requireLogin; a
     * different type fails the cast or fails the callback.
     */
    private Activity activity;

    public LoginGate(Activity activity) { this.activity = activity; }

    private NavigationHost getNavigableActivity() { return (NavigationHost) activity; }
    private void hideOverlay() {
        getNavigableActivity().getNavigationManager().popFragment(true, NavigationManager.TransitionType.FADE);
    }
    private void showAction(SplashFragment.InitListener initListener) {
        SplashFragment splashFragment = new SplashFragment()
                .setInitListener(initListener)
                .showBackgroundImage();
        getNavigableActivity().getNavigationManager().pushFragment(splashFragment, NavigationManager.TransitionType.FADE);
    }


    public void requireLogin(final Context context, final PlayerCallback callback)
    {
        // Fast path: no listener, no overlay, the callback passes at once.
        if (ServiceLocator.authManager.isLoggedIn()) {
            callback.pass();
            return;
        }

        final BaseActivity baseActivity;
        if (activity instanceof BaseActivity) { baseActivity = (BaseActivity)activity; }
        else {
            callback.fail("Activity must be derived from BaseActivity");
            return;
        }

        baseActivity.addLoginStateListener(new BaseActivity.LoginStateListener(){
            @Override
            public void onLoginStateChanged(boolean isLoggedIn) {
                // Unregisters itself first so only the first state change is handled. The splash
                // then runs whatever value isLoggedIn has.
                baseActivity.removeLoginStateListener(this);
                showAction(new SplashFragment.InitListener() {
                    @Override
                    public void onSuccess(boolean isFirstInit) {
                        hideOverlay();
                        callback.pass();
                    }

                    @Override
                    public void onFailure(ServiceException e){
                        // On failure the overlay is removed and the callback gets fail.
                        hideOverlay();
                        callback.fail("Splash initialisation failed");
                    }
                });
            }
        });
        // The listener is added before login starts, so a state change reported while starting
        // login still reaches it.
        ServiceLocator.deviceInfoService.startLogin(activity);
    }
}
