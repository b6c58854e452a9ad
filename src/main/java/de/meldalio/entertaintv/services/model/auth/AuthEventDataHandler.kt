/*
 * Supplies a cached result and its validity check for each auth event result type, both read from
 * the auth service. Validity checks also look at service state, so a cached value can turn invalid
 * when the EPG host goes bad or a boot flow is needed.
 */
package de.meldalio.entertaintv.services.model.auth

import de.meldalio.entertaintv.services.definition.AuthService
import de.meldalio.entertaintv.services.model.Authentication
import de.meldalio.entertaintv.services.model.huawei.HuaweiInit

sealed class AuthEventDataHandler<Result> {

    abstract fun getResultFromCache(authManager: AuthService): Result?
    abstract fun isResultValid(result: Result?, authManager: AuthService): Boolean

    object AuthenticationDataHandler : AuthEventDataHandler<Authentication?>() {

        override fun getResultFromCache(authManager: AuthService) = authManager.getAuthentication()

        override fun isResultValid(authentication: Authentication?, authManager: AuthService) =
            authentication != null && authentication.isValid && !authentication.hasInvalidRestClientParams()
                    && !authManager.isEpgHostInvalid() && !authManager.isBootFlowNeeded()
    }

    object HuaweiInitDataHandler : AuthEventDataHandler<HuaweiInit>() {

        override fun getResultFromCache(authManager: AuthService) = authManager.getInit()

        /**
         * A null init fails the check because null == true is false.
         */
        override fun isResultValid(init: HuaweiInit?, authManager: AuthService) =
            init?.isValid == true && !authManager.isEpgHostInvalid()
    }
}
