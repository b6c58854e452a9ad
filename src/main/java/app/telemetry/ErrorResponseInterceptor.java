/*
 * Checks each upload response. On the first 401 it parses a digest challenge and re-sends the
 * request once with an Authorization header, returning that response. Otherwise 200, 201 and 204
 * pass, and every other status becomes an SqmServiceException tagged with the context's simple
 * class name.
 */
package app.telemetry;

import rest.HttpRequest;
import rest.HttpResponse;

import app.core2.ApiClientUtils;

import app.model.AuthToken;

import de.meldalio.entertaintv.sqm.SqmServiceException;

import java.net.HttpURLConnection;

public class ErrorResponseInterceptor implements HttpRequest.ResponseChecker<SqmServiceException> {

    /**
     * One retry per instance. A second 401, or a 401 whose challenge cannot be parsed, reaches the
     * switch and throws NOT_AUTHENTICATED.
     */
    private int retryCount = 1;

    private Object context;
    private String userName;
    private String password;

    public ErrorResponseInterceptor(Object context, String userName, String password) {
        this.context = context;
        this.userName = userName;
        this.password = password;
    }

    @Override
    public HttpResponse throwIfNecessary(HttpRequest request, HttpResponse response) throws SqmServiceException {
        // On an authentication challenge, retry once with an Authorization header
        if (response.getStatusCode() == HttpURLConnection.HTTP_UNAUTHORIZED && retryCount > 0) {
            retryCount--;

            AuthToken authToken = ApiClientUtils.parseDigestChallenge(response);

            if (authToken != null) {
                return request.header("Authorization", ApiClientUtils.buildDigestAuthorization(request.getUrl(), userName, password, authToken)).execute();
            }
        }

        switch (response.getStatusCode()) {
            case HttpURLConnection.HTTP_OK:
                return response;
            case HttpURLConnection.HTTP_CREATED:
                return response;
            case HttpURLConnection.HTTP_NO_CONTENT:
                return response;
            case HttpURLConnection.HTTP_UNAUTHORIZED:
                throw new SqmServiceException(SqmServiceException.ErrorType.NOT_AUTHENTICATED, context.getClass().getSimpleName());
            // A status of -1 maps to CONNECTION_TIMEOUT. Any other unlisted code, such as 500,
            // maps to INVALID_RESPONSE.
            case -1:
                throw new SqmServiceException(SqmServiceException.ErrorType.CONNECTION_TIMEOUT, context.getClass().getSimpleName());
            default:
                throw new SqmServiceException(SqmServiceException.ErrorType.INVALID_RESPONSE, context.getClass().getSimpleName());
        }
    }

}
