package de.meldalio.entertaintv.services.model.auth

import java.io.Serializable
import java.util.concurrent.TimeUnit

/**
 * Timeouts are stored in seconds, but each timeout getter returns milliseconds. For example, 25
 * for the CaaS device token reads as 25000.
 */
class LoginA1Params : Serializable {

    // region connection timeouts

    /**
     * timeout for connection initialization
     */
    val connectionInitializationTimeout: Int = 2
        get() = TimeUnit.SECONDS.toMillis(field.toLong()).toInt()

    /**
     * Retry counts are plain counts and are not converted like the timeouts beside them.
     */
    val connectionInitializationNumberOfRetries: Int = 2


    /**
     * timeout CaasAccess
     */
    val caasAccessTokenCommunicationTimeout: Int = 16
        get() = TimeUnit.SECONDS.toMillis(field.toLong()).toInt()

    val caasAccessTokenCommunicationNumberOfRetries: Int = 1

    /**
     * timeout for qr-code service
     */
    val caasQrCommunicationTimeout: Int = 2
        get() = TimeUnit.SECONDS.toMillis(field.toLong()).toInt()

    /**
     * timeout for get dev token from CaaS
     */
    val caasDeviceTokenCommunicationTimeout: Int = 25
        get() = TimeUnit.SECONDS.toMillis(field.toLong()).toInt()

    val caasDeviceTokenCommunicationNumberOfRetries: Int = 1

    /**
     * communication timeout for SAM3 webservice
     */
    val sam3CommunicationTimeout: Int = 8
        get() = TimeUnit.SECONDS.toMillis(field.toLong()).toInt()

    val sam3CommunicationNumberOfRetries: Int = 2


    /**
     * communication timeout for EPG Auth webservice
     */
    val epgAuthenticateCommunicationTimeout: Int = 4
        get() = TimeUnit.SECONDS.toMillis(field.toLong()).toInt()

    val epgAuthenticateCommunicationNumberOfRetries: Int = 1


    /**
     * communication timeout for EPG authenticate webservice
     */
    val epgDTAuthenticateCommunicationTimeout: Int = 14
        get() = TimeUnit.SECONDS.toMillis(field.toLong()).toInt()

    val epgDTAuthenticateCommunicationNumberOfRetries: Int = 1

    /**
     * communication timeout for EPG `login user` webservice
     */
    val epgLoginCommunicationTimeout: Int = 3
        get() = TimeUnit.SECONDS.toMillis(field.toLong()).toInt()

    val epgLoginCommunicationNumberOfRetries: Int = 2

    // endregion

    // region retries
    val httpErrorWaitTimeInterval: Long = 3
        get() = TimeUnit.SECONDS.toMillis(field)

    /**
     * The wait interval above is a Long and reads as 3000 ms. Timeouts go through toInt, so they
     * must stay below 2147483 seconds.
     */
    val httpErrorNumberOfRetries: Int = 2

    // endregion

    companion object {
        /**
         * Fixed so that instances serialized earlier can still be deserialized. Changing it breaks
         * that.
         */
        private const val serialVersionUID = -4783456570955147370L
    }

}
