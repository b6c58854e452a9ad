/*
 * Maps responses from the token service to exceptions. Transport failures and server errors are
 * handled first, which may notify the offline mode service of an outage, throw, or for a 404
 * return a response retried through retryWithSam3Url. The body is then matched by substring checks
 * against error values, with the locked-account tarpit check ahead of the general invalid_grant
 * case; anything unmatched, and an empty body on any status but 202, goes on to
 * GeneralResponseChecker.
 */
package de.meldalio.entertaintv.services.responsecheckers

import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.core3.SessionApplication
import com.google.gson.Gson
import com.google.gson.JsonObject
import de.meldalio.entertaintv.services.ServiceException
import de.meldalio.entertaintv.services.ServiceException.StatusCode
import de.meldalio.entertaintv.services.definition.AuthService
import de.meldalio.entertaintv.services.definition.OfflineMode
import de.meldalio.entertaintv.services.definition.ServiceConfig
import de.meldalio.entertaintv.services.implementation.Sam3ServiceImpl
import de.meldalio.entertaintv.services.model.analytics.TrackingEvent
import de.meldalio.entertaintv.services.model.exception.TarpitException
import de.meldalio.entertaintv.services.model.exception.TimeoutException
import de.meldalio.entertaintv.services.model.exception.TokenExpiredException
import java.io.InterruptedIOException
import java.net.SocketTimeoutException
import logging.Logger
import rest.HttpRequest
import rest.HttpResponse

/**
 * Common exception handling for sam token requests
 */
class Sam3ErrorResponseChecker(
    authManager: AuthService,
    private val sam3Service: Sam3ServiceImpl
) : GeneralResponseChecker(sam3Service, authManager) {

    /**
     * Splits error_description on "; ", so "30; Account locked" gives ["30", "Account locked"]; a
     * body that is not JSON or lacks the field throws, which buildTarpitException catches.
     */
    private fun parseErrorDescriptions(response: String): List<String> {
        return Gson().fromJson(response, JsonObject::class.java).get("error_description").asString.split("; ")
    }

    /**
     * Returns null when the service has no offline mode service, and then nothing is notified.
     */
    private fun notifyOutage(): Unit? {
        return sam3Service.offlineModeService?.notifyOnGlobalScope(OfflineMode.OutageSam3)
    }

    @Throws(ServiceException::class)
    private fun checkConnectionTimeout(request: HttpRequest?, response: HttpResponse?, name: String) {
        // Only status -1 is handled. SocketTimeoutException is a subtype of
        // InterruptedIOException, so it is tested first: a timeout only reports the outage and
        // lets the caller go on to the body checks, other interrupted IO throws INTERRUPTED, and
        // any other failure reports the outage and throws TimeoutException.
        when {
            response?.statusCode == -1 -> {
                val exception = response.exception
                when {
                    exception is SocketTimeoutException -> {
                        notifyOutage()
                    }
                    exception is InterruptedIOException -> {
                        throw ServiceException(StatusCode.INTERRUPTED, name)
                    }
                    else -> {
                        notifyOutage()
                        // The request's timeout is passed on, or -1 when there is no request.
                        throw TimeoutException(name, response, request?.timeout ?: -1)
                    }
                }
            }
        }
    }

    // 500-504 and Cloudflare's 523
    private fun isServerErrorStatus(statusCode: Int): Boolean {
        return when (statusCode) {
            500,
            501,
            502,
            503,
            504,
            523 -> true
            else -> false
        }
    }

    /**
     * A first description that parses as whole seconds becomes the lock time, so "30; Invalid
     * username; Account locked" gives 30000 ms and the message "Invalid username; Account locked".
     * If it is not a number, the time is config.lastRefreshTime and the whole list is the message;
     * if the body can't be parsed, that time is paired with a fixed message.
     */
    private fun buildTarpitException(response: HttpResponse, message: String, config: ServiceConfig): TarpitException {
        val exceptionMessages: List<String>
        var time: Long
        var exceptionMessage: String
        try {
            exceptionMessages = parseErrorDescriptions(message)
            try {
                time = exceptionMessages.first().toLong() * 1000 // need to convert seconds to milliseconds
                exceptionMessage = exceptionMessages.drop(1).joinToString("; ")
            } catch (e: NumberFormatException) {
                time = config.lastRefreshTime
                exceptionMessage = exceptionMessages.joinToString("; ")
            }
        } catch (e: Exception) {
            Logger.logError("Error during tarpit message parsing in $TAG", e)
            time = config.lastRefreshTime
            exceptionMessage = "Invalid username or password; Account temporarily locked"
        }
        return TarpitException(time, exceptionMessage, response)
    }

    /**
     * Sends the logout broadcast when the refresh token is invalid and a logout is due.
     */
    private fun logoutOnInvalidToken(message: String, config: ServiceConfig) {
        when {
            message.isInvalidRefreshToken() && authManager.shouldLogout() -> {
                Logger.logEvent("LogoutTriggered", "$TAG - invalid refreshToken - Sending logout broadcast")
                config.sendTrackingEvent(TrackingEvent(TrackingEvent.Type.INVALID_REFRESH_TOKEN))
                // The broadcast stays inside this app process and carries TOKEN_EXPIRED under
                // KEY_EXCEPTION_STATUS_CODE.
                LocalBroadcastManager.getInstance(SessionApplication.getAppContext())
                    .sendBroadcast(Intent("broadcast.logged.out").putExtra("KEY_EXCEPTION_STATUS_CODE", StatusCode.TOKEN_EXPIRED))
            }
        }
    }

    @Throws(ServiceException::class)
    override fun throwIfNecessary(restClient: HttpRequest?, response: HttpResponse): HttpResponse {
        // Read up front because the tarpit and logout paths need it.
        val config = authManager.getConfig()
        when {
            response.statusCode == -1 -> {
                checkConnectionTimeout(restClient, response, Sam3ErrorResponseChecker::class.java.simpleName)
            }
            response.statusCode == 404 -> {
                // The retried response is returned when there is one. Otherwise, unless the call
                // throws, the 404 response goes on to the body checks.
                retryWithSam3Url(restClient, response)?.let { return it }
            }
            // Server errors only report the outage; the response still goes through the body
            // checks below.
            isServerErrorStatus(response.statusCode) -> {
                notifyOutage()
            }
        }
        val responseBody = response.body
        when {
            // An empty or missing body can't be matched, so only 202 is decided here and every
            // other status goes to the base checks.
            responseBody == null || responseBody.isEmpty() -> {
                when {
                    response.statusCode == 202 -> {
                        throw ServiceException(StatusCode.REQUEST_ACCEPTED, TAG, response.statusCode)
                    }
                    else -> {
                        return super.throwIfNecessary(restClient, response)
                    }
                }
            }
            else -> when {
                // Comes before the plain invalid_grant case; otherwise a locked account would be
                // thrown as an expired token and could trigger the logout broadcast.
                response.statusCode == 400 && responseBody.isInvalidGrant() && responseBody.isAccountLocked() -> {
                    throw buildTarpitException(response, responseBody, config)
                }
                // Matches on any status, not only 400, and may send the logout broadcast before
                // throwing.
                responseBody.isInvalidGrant() -> {
                    logoutOnInvalidToken(responseBody, config)
                    throw TokenExpiredException(response)
                }
                // Each check searches the raw body, so when a body holds more than one marker, the
                // first matching branch in this order wins.
                response.statusCode == 400 && (responseBody.isInvalidRequest() || responseBody.isUnauthorizedClient() || responseBody.isInvalidScope()) -> {
                    throw ServiceException(StatusCode.INVALID_PARAMETERS, response)
                }
                response.statusCode == 400 && responseBody.isUnsupportedGrantType() -> {
                    throw ServiceException(StatusCode.UNSUPPORTED_GRANT_TYPE, response)
                }
                response.statusCode == 400 && responseBody.isExpiredToken() -> {
                    throw ServiceException(StatusCode.LOGIN_TOKEN_EXPIRED)
                }
                response.statusCode == 400 && responseBody.isInvalidToken() -> {
                    throw ServiceException(StatusCode.INVALID_TOKEN)
                }
                response.statusCode == 401 && responseBody.isInvalidClient() -> {
                    throw ServiceException(StatusCode.INVALID_PARAMETERS, response)
                }
                else -> {
                    return super.throwIfNecessary(restClient, response)
                }
            }
        }
    }

    /**
     * These helpers search the raw body text case-sensitively, so each error check matches only
     * the exact form "error":"value" with no space after the colon.
     */
    companion object {
        private val TAG = Sam3ErrorResponseChecker::class.java.simpleName

        fun String.isAccountLocked(): Boolean {
            return contains("Account locked")
        }

        fun String.isExpiredToken(): Boolean {
            return contains("\"error\":\"expired_token\"")
        }

        fun String.isInvalidClient(): Boolean {
            return contains("\"error\":\"invalid_client\"")
        }

        fun String.isInvalidGrant(): Boolean {
            return contains("\"error\":\"invalid_grant\"")
        }

        fun String.isInvalidRefreshToken(): Boolean {
            return contains("Invalid refresh_token")
        }

        fun String.isInvalidRequest(): Boolean {
            return contains("\"error\":\"invalid_request\"")
        }

        fun String.isInvalidScope(): Boolean {
            return contains("\"error\":\"invalid_scope\"")
        }

        fun String.isInvalidToken(): Boolean {
            return contains("\"error\":\"invalid_token\"")
        }

        fun String.isUnauthorizedClient(): Boolean {
            return contains("\"error\":\"unauthorized_client\"")
        }

        fun String.isUnsupportedGrantType(): Boolean {
            return contains("\"error\":\"unsupported_grant_type\"")
        }
    }
}
