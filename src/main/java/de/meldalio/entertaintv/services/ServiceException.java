/*
 * Checked exception for service calls that carries a StatusCode plus optional HTTP status, reason
 * text, backend response code and HttpResponse. Six constructors call broadcast: the plain-message
 * one, the namespace-and-message one, and the four StatusCode forms taking at most a message and
 * an Exception cause. The rest do not. broadcast sends a local intent when the status is
 * TOKEN_EXPIRED or NOT_LOGGED_IN, so creating such an exception alone notifies listeners, even if
 * it is never thrown.
 */
package de.meldalio.entertaintv.services;

import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.core3.SessionApplication;

import rest.HttpResponse;

public class ServiceException extends Exception
{
    public enum StatusCode
    {
        CONNECTION_OFFLINE,
        CONNECTION_TIMEOUT,
        INVALID_PARAMETERS,
        INVALID_RESPONSE,
        INVALID_TOKEN,
        LOGIN_TOKEN_EXPIRED,
        NOT_FOUND,
        TOKEN_EXPIRED,
        NOT_LOGGED_IN,
        USER_TARPITED,
        DEVICE_LIST_FULL,
        DEVICE_UNBOUND,
        DEVICE_NOT_FOUND,
        NULL_AUTHENTICATION_OBJECT,
        NULL_HUAWEI_INIT_OBJECT,
        NULL_SAM3TOKEN_OBJECT,
        ACCEDO_ONE_UNAVAILABLE,
        BOOTSTRAP_FAILED,
        MENU_UNAVAILABLE_OR_EMPTY,
        FORCE_UPGRADE,
        UNSUPPORTED_OS,
        LOGICAL_EXCEPTION,
        HUAWEI_LOGIN_FAILED,
        SILENT_LOGIN_FINISHED_BY_RETRY,
        SILENT_LOGIN_RETRY_FAILED,
        EPG_FAILOVER_LIMIT_REACHED,
        FINISHED_BY_RETRY,
        FTV_USER,
        UNKNOWN,
        UNKNOWN_EXCEPTION,
        INTERRUPTED,
        REQUEST_ACCEPTED,
        UNSUPPORTED_GRANT_TYPE,
        APP_SERVICE_INITIALISATION_FAILED
    }


    private static final long serialVersionUID = 4355117161654928480L;


    public static final String KEY_EXCEPTION_STATUS_CODE = "KEY_EXCEPTION_STATUS_CODE";

    /**
     * Private action string; receivers must register for this exact literal.
     */
    private static final String BROADCAST_AUTHENTICATION_REQUIRED = "broadcast.authentication.required";
    private static final String PARAM_STATUS_CODE = "status_code";

    /**
     * The message-only constructors fix this to LOGICAL_EXCEPTION.
     */
    public final StatusCode statusCode;
    /**
     * Stays 0 unless a constructor or setHttpResponseCode sets it.
     */
    private int httpResponseCode;
    private String reason;
    public String responseCode;
    public final HttpResponse response;

    public ServiceException(String message)
    {
        super(message);
        this.statusCode = StatusCode.LOGICAL_EXCEPTION;
        this.response = null;

        broadcast();
    }

    public ServiceException(String namespace, String message)
    {
        super(message);
        this.statusCode = StatusCode.LOGICAL_EXCEPTION;
        this.response = null;

        broadcast();
    }

    public ServiceException(StatusCode reason)
    {
        super(reason.toString());

        this.statusCode = reason;
        this.response = null;

        broadcast();
    }

    public ServiceException(StatusCode reason, String message)
    {
        super(message);

        this.statusCode = reason;
        this.response = null;

        broadcast();
    }

    public ServiceException(StatusCode reason, String message, Exception cause)
    {
        // Prefixes the status name, e.g. NOT_FOUND with message x gives NOT_FOUND x.
        super(reason.toString() + " " + message, cause);

        this.statusCode = reason;
        this.response = null;

        broadcast();
    }

    public ServiceException(StatusCode reason, Exception cause)
    {
        super(reason.toString(), cause);

        this.statusCode = reason;
        this.response = null;

        broadcast();
    }

    /**
     * Sets responseCode but skips broadcast, so TOKEN_EXPIRED built here notifies nobody.
     */
    public ServiceException(StatusCode reason, String message, Throwable cause, String code)
    {
        super(reason.toString() + " " + message, cause);

        this.statusCode = reason;
        this.responseCode = code;
        this.response = null;
    }

    public ServiceException(String message, Exception cause)
    {
        super(message, cause);

        this.statusCode = StatusCode.LOGICAL_EXCEPTION;
        this.response = null;
    }

    public ServiceException(StatusCode reason, String message, int httpResponseCode)
    {
        super(message);
        this.statusCode = reason;
        this.httpResponseCode = httpResponseCode;
        this.response = null;
    }

    public ServiceException(StatusCode reason, HttpResponse response)
    {
        super(reason.toString());
        this.statusCode = reason;
        this.httpResponseCode = 0;
        this.response = response;
    }

    public ServiceException(StatusCode reason, String message, HttpResponse response)
    {
        super(message);
        this.statusCode = reason;
        this.httpResponseCode = 0;
        this.response = response;
    }

    public ServiceException(StatusCode reason, String message, int code, HttpResponse httpResponse)
    {
        super(message);
        this.statusCode = reason;
        this.httpResponseCode = code;
        this.response = httpResponse;
    }

    public int getHttpResponseCode()
    {
        return httpResponseCode;
    }

    public String getReason()
    {
        return reason;
    }

    /**
     * Returns this so an HTTP status can be attached in the same throw expression.
     */
    public ServiceException setHttpResponseCode(int httpResponseCode)
    {
        this.httpResponseCode = httpResponseCode;
        return this;
    }

    public ServiceException setReason(String reason)
    {
        this.reason = reason;
        return this;
    }

    /**
     * Runs inside the constructor, so the intent is sent at creation time.
     */
    private void broadcast()
    {
        // Reachable through the StatusCode-and-message constructor when null is passed; the other
        // broadcasting StatusCode forms fail first on reason.toString().
        if (this.statusCode == null)
            return;

        switch (this.statusCode)
        {
            case TOKEN_EXPIRED:
            case NOT_LOGGED_IN:
                Bundle extras = new Bundle();
                // The enum is Serializable, so receivers read it back from the status_code extra.
                extras.putSerializable(PARAM_STATUS_CODE, this.statusCode);

                Intent intent = new Intent(BROADCAST_AUTHENTICATION_REQUIRED).putExtras(extras);
                LocalBroadcastManager.getInstance(SessionApplication.getAppContext()).sendBroadcast(intent);
        }

    }
}
