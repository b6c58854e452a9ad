/*
 * Checks login responses: a broken connection, a 5xx status or a 200 carrying one of the listed
 * retcodes is retried while the BaseRetryResponseChecker budgets allow. Once a budget is spent,
 * the response falls through to the user group handling, which either throws HUAWEI_LOGIN_FAILED
 * or passes it to EpgResponseChecker's checks.
 */
package de.meldalio.entertaintv.services.responsecheckers

import de.meldalio.entertaintv.services.ServiceException
import de.meldalio.entertaintv.services.ServiceException.StatusCode
import de.meldalio.entertaintv.services.definition.AuthService
import de.meldalio.entertaintv.services.definition.OfflineModeListener
import de.meldalio.entertaintv.services.model.auth.LoginA1Params
import de.meldalio.entertaintv.services.util.AuthUtils
import de.meldalio.entertaintv.services.util.ServiceTools
import java.util.concurrent.TimeUnit
import logging.Logger
import rest.HttpRequest
import rest.HttpResponse

class HuaweiLoginResponseChecker(
    loginA1Params: LoginA1Params,
    parent: Any?,
    authManager: AuthService?,
    offlineModeListener: OfflineModeListener?
) : BaseRetryResponseChecker(loginA1Params, parent, authManager, offlineModeListener) {

    companion object {
        private val TAG = "javaClass"
    }

    /**
     * @return HttpResponse  - successful if no exception is thrown
     * @throws ServiceException       - Huawei login error
     */
    override fun throwIfNecessary(restClient: HttpRequest, response: HttpResponse): HttpResponse {
        val code = response.statusCode
        val error = parseRetCode(response)
        return when {
            // Status -1 stands for a failed connection; connect gets this checker, so the retried
            // response is checked here again.
            code == -1 && shouldRetryConnectionInit() -> {
                restClient.connect(this)
            }
            code in 500 until 600 && shouldRetryHttpError() -> {
                restClient.connect(this)
            }
            // The empty retcode is in the list, so a 200 whose body has no readable retcode is
            // retried too.
            code == 200
                    && (error == "87097345"
                    || error == "87031811"
                    || error == "83886084"
                    || error == "85983868"
                    || error == "")
                    && shouldRetryHttpError() -> {
                // This code throws only while the budget has room; once it is spent, the response
                // reaches the else branch like any other code.
                when (error) {
                    "87031811" -> throw ServiceException(StatusCode.HUAWEI_LOGIN_FAILED, error)
                    else -> {
                        // This path waits twice: httpErrorWaitTimeInterval inside
                        // shouldRetryHttpError, then one more second here.
                        Logger.log(TAG, "retry in 1 sec -> " + restClient.url)
                        AuthUtils.sleepThread(
                            TimeUnit.SECONDS.toMillis(1)
                        )
                        restClient.connect(this)
                    }
                }
            }
            else -> {
                // Any retcode but "0", the empty one included, stores the response's user group,
                // which may be null.
                when (error) {
                    "0" -> {
                    }
                    else -> authManager.saveFailedUserGroup(parseUserGroup(response))
                }
                when {
                    // The matching retcode throws unless the stored group is one of the two named
                    // groups, in which case the base checks decide.
                    error == "33620481"
                            && !ServiceTools.equalsAny(
                        authManager.getFailedUserGroup(),
                        "VIDEOLOAD_ONLY_DT",
                        "DOUBLE_PLAY_ONLY_DT"
                    ) ->
                        throw ServiceException(StatusCode.HUAWEI_LOGIN_FAILED, error)
                    else -> super.throwIfNecessary(restClient, response)
                }
            }
        }
    }
}
