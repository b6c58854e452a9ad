/*
 * Turns an HTTP response into either nothing or a thrown ServiceException. Status -1 gives a
 * TimeoutException unless an override status was set, and 200, 201 and 204 pass. A 404 whose JSON
 * body has errorCode NotFound gives NOT_FOUND. Every other case, including other 404s, logs the
 * URL, headers and body and throws with the override status or INVALID_RESPONSE. Messages carry
 * the owner's simple class name.
 */
package de.meldalio.entertaintv.services;

import android.text.TextUtils;

import de.meldalio.entertaintv.services.model.exception.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

import rest.HttpRequest;
import rest.HttpResponse;

import logging.Logger;

/**
 * An implementation of {@link HttpRequest.ErrorHandler} specialized for services, such that it knows what to feed the {@link
 * ServiceException} when constructing the exception.
 */
public class ServiceErrorHandler implements HttpRequest.ErrorHandler<ServiceException>
{
    /**
     * Used only for its class name in exception messages, so it must not be null when an error is
     * thrown.
     */
    private Object owner;

    /**
     * Null keeps the default mapping; setErrorStatus returns this so it can be chained after
     * construction.
     */
    private ServiceException.StatusCode errorStatus;

    public ServiceErrorHandler(Object obj)
    {
        this.owner = obj;
    }

    public ServiceErrorHandler setErrorStatus(ServiceException.StatusCode status)
    {
        this.errorStatus = status;
        return this;
    }

    @Override
    public void throwIfNecessary(HttpResponse response) throws ServiceException
    {
        switch (response.getStatusCode())
        {
            case -1:
                if (errorStatus == null)
                    throw new TimeoutException(owner.getClass().getSimpleName())
                            .setHttpResponseCode(response.getStatusCode());

                throw new ServiceException(errorStatus, owner.getClass().getSimpleName())
                        .setHttpResponseCode(response.getStatusCode());

            case 200:
            case 201:
            case 204:
                break;

            // No break: an empty or non-JSON body or another errorCode falls through to the
            // generic error below.
            case 404:
                String responseBody = response.getBody();
                if (!TextUtils.isEmpty(responseBody))
                {
                    try
                    {
                        JSONObject jsonObj = new JSONObject(responseBody);
                        if (jsonObj.has("errorCode") && "NotFound".equalsIgnoreCase(jsonObj.getString("errorCode")))
                        {
                            // Not a JSONException, so this escapes the catch below.
                            throw new ServiceException(ServiceException.StatusCode.NOT_FOUND)
                                    .setHttpResponseCode(response.getStatusCode());
                        }
                    }
                    catch(JSONException e)
                    {
                    }
                }

            default:
                // Logging failures are swallowed so they cannot replace the exception thrown next.
                try
                {
                    Logger.error(TAG, "Unsuccessful request's: Url: " + response.getUrl());
                    Logger.error(TAG, "Unsuccessful request's: Headers: " + response.getHeaders());
                    Logger.error(TAG, "Unsuccessful request's: Response body: " + response.getBody());
                }
                catch (Exception ex)
                {
                }

                throw new ServiceException(errorStatus != null ? errorStatus : ServiceException.StatusCode.INVALID_RESPONSE, owner.getClass().getSimpleName())
                        .setHttpResponseCode(response.getStatusCode());
        }
    }

    public static final String TAG = "e";
}
