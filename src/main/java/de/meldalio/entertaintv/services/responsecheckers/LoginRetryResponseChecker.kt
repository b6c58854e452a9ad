/*
 * Checks login responses by reconnecting while the BaseRetryResponseChecker budgets allow: status
 * -1 uses the connection budget, while 403, 404, 5xx and a 200 with a listed retcode all draw from
 * one shared HTTP error budget. Anything else, or a case whose budget is spent, goes to
 * EpgResponseChecker's checks.
 */
package de.meldalio.entertaintv.services.responsecheckers

import de.meldalio.entertaintv.services.definition.AuthService
import de.meldalio.entertaintv.services.definition.OfflineModeListener
import de.meldalio.entertaintv.services.model.auth.LoginA1Params
import rest.HttpRequest
import rest.HttpResponse

class LoginRetryResponseChecker(
    loginA1Params: LoginA1Params,
    parent: Any?,
    authManager: AuthService?,
    offlineModeListener: OfflineModeListener?
) : BaseRetryResponseChecker(loginA1Params, parent, authManager, offlineModeListener) {
    
    override fun throwIfNecessary(restClient: HttpRequest, response: HttpResponse): HttpResponse {
        val code = response.statusCode
        val error = parseRetCode(response)
        return when {
            // First case - connection is broken or timeout
            code == -1 && shouldRetryConnectionInit() -> {
                restClient.connect(this)
            }
            (code == 403 ||  code == 404) && shouldRetryHttpError() -> {
                restClient.connect(this)
            }
            // Second - retry if system error
            code in 500 until 600 && shouldRetryHttpError() -> {
                restClient.connect(this)
            }
            // Third - special retry for specific error codes
            code == 200 -> {
                // No retcode throws here; a 200 with no readable retcode is retried like the
                // listed ones.
                when {
                    (error == "87097345"
                            || error == "87031811"
                            || error == "83886084"
                            || error == "85983868"
                            || error == "")
                            && shouldRetryHttpError() -> restClient.connect(this)
                    else -> super.throwIfNecessary(restClient, response)
                }
            }
            else -> {
                super.throwIfNecessary(restClient, response)
            }
        }
    }
}
