/*
 * Base for response checkers that reconnect a limited number of times, with limits read from
 * LoginA1Params. Subclasses read retcode and usergroup from the JSON body and ask the two
 * shouldRetry methods before reconnecting. Each call spends one attempt from its own counter, and
 * nothing here resets the counters, so one checker instance keeps its budget across every response
 * it checks.
 */
package de.meldalio.entertaintv.services.responsecheckers

import de.meldalio.entertaintv.services.definition.AuthService
import de.meldalio.entertaintv.services.definition.OfflineModeListener
import de.meldalio.entertaintv.services.model.auth.LoginA1Params
import logging.Logger
import org.json.JSONObject
import rest.HttpResponse

abstract class BaseRetryResponseChecker(
    private val loginA1Params: LoginA1Params,
    parent: Any?,
    authManager: AuthService?,
    offlineModeListener: OfflineModeListener?
) : EpgResponseChecker(parent, authManager, offlineModeListener) {
    /**
     * Spent attempts, one counter per budget; a call counts even when it returns false.
     */
    private var userRetryCount = 0
    private var httpRetryCount = 0

    /**
     * An interruption cuts the wait short and is logged; the interrupt status is kept, so no retry follows.
     */
    private fun waitBeforeRetry(millis: Long) {
        try {
            Thread.sleep(millis)
        } catch (e: InterruptedException) {
            Thread.currentThread().interrupt()
            Logger.logException(e)
        }
    }

    /**
     * Returns an empty string when the body is not JSON, has no retcode or the value can't be
     * read; subclasses list the empty string among the codes they retry on.
     */
    protected fun parseRetCode(response: HttpResponse): String {
        var retCode = ""
        try {
            val json = JSONObject(response.body)
            if (json.has("retcode")) {
                retCode = json.getString("retcode")
            }
        } catch (e: Exception) { /* Nothing to do */
        }
        return retCode
    }

    protected fun parseUserGroup(response: HttpResponse): String? {
        var userGroup: String? = null
        try {
            val json = JSONObject(response.body)
            if (json.has("usergroup")) {
                userGroup = json.getString("usergroup")
            }
        } catch (e: Exception) { /* Nothing to do */
        }
        return userGroup
    }

    protected fun shouldRetryHttpError(): Boolean {
        val retryCount = loginA1Params.httpErrorNumberOfRetries
        val timeBetweenRetries = loginA1Params.httpErrorWaitTimeInterval
        // The counter grows before the compare, so with httpErrorNumberOfRetries 2 the first two
        // calls wait httpErrorWaitTimeInterval and return true, and the third returns false
        // without waiting; an interrupt during the wait also gives false.
        return ++httpRetryCount <= retryCount && authManager != null && run { waitBeforeRetry(timeBetweenRetries); !Thread.currentThread().isInterrupted }
    }

    protected fun shouldRetryConnectionInit(): Boolean {
        val retryCount = loginA1Params.connectionInitializationNumberOfRetries
        return ++userRetryCount <= retryCount && authManager != null
    }
}
