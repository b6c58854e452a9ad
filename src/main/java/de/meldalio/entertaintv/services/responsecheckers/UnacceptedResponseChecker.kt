/*
 * Accepts only 200, 201 and 204, returning them as they are without any base checks. Status -1 is
 * retried while the connection budget lasts and then ends in HUAWEI_LOGIN_FAILED; 403, 404 and 5xx
 * are retried from the HTTP error budget. Every other status, or a retryable one whose budget is
 * spent, goes to reportUnacceptedResponse and is thrown as an HttpException.
 */
package de.meldalio.entertaintv.services.responsecheckers

import de.meldalio.entertaintv.services.ServiceException
import de.meldalio.entertaintv.services.ServiceException.StatusCode
import de.meldalio.entertaintv.services.definition.AuthService
import de.meldalio.entertaintv.services.definition.OfflineModeListener
import de.meldalio.entertaintv.services.model.auth.LoginA1Params
import de.meldalio.entertaintv.services.model.exception.HttpException
import rest.HttpRequest
import rest.HttpResponse

class UnacceptedResponseChecker(
    parent: Any?,
    authManager: AuthService?,
    loginA1Params: LoginA1Params,
    offlineModeListener: OfflineModeListener?
) : BaseRetryResponseChecker(loginA1Params, parent, authManager, offlineModeListener) {

    /**
     * @return HttpResponse  - successful if no exception is thrown
     * @throws ServiceException       - connection could not be established
     * @throws HttpException          - Huawei error
     */
    override fun throwIfNecessary(restClient: HttpRequest, response: HttpResponse): HttpResponse {
        val code = response.statusCode
        return when {
            code == -1 -> {
                if (shouldRetryConnectionInit()) {
                    restClient.connect(this)
                } else {
                    // The message is the simple class name of parent, and the -1 status is passed
                    // as the error code.
                    throw ServiceException(
                        StatusCode.HUAWEI_LOGIN_FAILED,
                        parent.javaClass.simpleName,
                        response.statusCode
                    )
                }
            }
            code == 200
                    || code == 201
                    || code == 204 -> {
                response
            }
            ((code == 403 || code == 404) && shouldRetryHttpError())
                    || code in 500 until 600 && shouldRetryHttpError() -> {
                // Each status tests the budget at most once, because a 403 or 404 can't also fall
                // in the 5xx range.
                restClient.connect(this)
            }
            else -> {
                reportUnacceptedResponse(response, authManager)
                // The status is given both as the error code and as the HTTP code.
                throw HttpException(StatusCode.HUAWEI_LOGIN_FAILED, parent.javaClass.simpleName, response.statusCode, response.statusCode)
            }
        }
    }
}
