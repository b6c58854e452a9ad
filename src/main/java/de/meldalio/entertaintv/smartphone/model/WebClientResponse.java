/*
 * Serializable carrier for a login result taken from LoginRedirectHandler, logged once when built
 * and read back later through getError.
 */
package de.meldalio.entertaintv.smartphone.model;

import logging.Logger;

import de.meldalio.entertaintv.smartphone.service.implementation.LoginRedirectHandler;

import java.io.Serializable;

public class WebClientResponse implements Serializable {

    private static final String TAG = "WebClientResponse";
    private static final long serialVersionUID = -4137184945230069558L;

    private LoginRedirectHandler.LoginResult error;

    /**
     * The result is logged through toString right away, so a null argument throws
     * NullPointerException here.
     */
    public WebClientResponse(LoginRedirectHandler.LoginResult error) {
        this.error = error;
        Logger.log(TAG, "LoginError: " + error.toString());
    }

    public LoginRedirectHandler.LoginResult getError() {
        return error;
    }
}
