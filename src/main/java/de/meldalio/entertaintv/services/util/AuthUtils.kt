/*
 * Gathers the authentication helpers of the service layer. It builds the form and JSON request
 * bodies for the login calls, checks the authenticate response, and keeps the three session
 * objects in encrypted files. It also tells listeners in the same process about changes through
 * local broadcasts. The request builders read device, network and session values from
 * ServiceConfig and AuthService, and either return a string or fill a FormBuilder. The
 * authentication, init and DFCC objects each have a save, load and delete path that uses one
 * file-name field and the shared SECRET. Once checkAuthenticationValidity accepts a response, it
 * sends the user-data broadcast and then resets the intersession counter.
 */
package de.meldalio.entertaintv.services.util

import android.content.Intent
import android.os.Build
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import app.core3.DeviceUtils
import app.core3.SessionApplication
import de.meldalio.entertaintv.services.ServiceException
import de.meldalio.entertaintv.services.definition.AuthService
import de.meldalio.entertaintv.services.definition.ServiceConfig
import de.meldalio.entertaintv.services.model.Authentication
import de.meldalio.entertaintv.services.model.analytics.TrackingEvent
import de.meldalio.entertaintv.services.model.exception.DeviceListFullException
import de.meldalio.entertaintv.services.model.huawei.HuaweiDTAuthenticate
import de.meldalio.entertaintv.services.model.huawei.HuaweiDfcc
import de.meldalio.entertaintv.services.model.huawei.HuaweiInit
import de.meldalio.entertaintv.services.model.sam3.IdToken
import de.meldalio.entertaintv.services.utils.AppSettings
import de.meldalio.entertaintv.services.utils.BaseSettings
import logging.Logger
import app.storage.ObjectFileStore
import app.url.FormBuilder
import java.util.Calendar
import java.util.UUID

object AuthUtils {
    private val TAG = AuthUtils::class.java.simpleName

    /**
     * Sent as caDeviceType in the single caDeviceInfo entry that buildDtAuthenticateBody builds.
     */
    private const val CA_DEVICE_TYPE = 8
    /**
     * Poll period in milliseconds for sleepThreadWhile; the condition is checked again once per
     * interval.
     */
    private const val SLEEP_INTERVAL: Long = 50

    /**
     * File names are the results of ServiceTools.md5 on fixed labels, not the labels themselves.
     * Save, load and delete all go through these fields, so the three must keep using the same
     * field for a given object.
     */
    private val FILE_AUTHENTICATION = ServiceTools.md5("FILE_AUTHENTICATION")
    private val FILE_INIT = ServiceTools.md5("FILE_INIT")
    private val FILE_DFCC = ServiceTools.md5("FILE_DFCC")
    /**
     * One key serves all three files. It is built from the package name when the object is first
     * initialised, so SessionApplication's context must be ready the first time AuthUtils is used.
     */
    private val SECRET = ServiceTools.md5("S" + SessionApplication.getAppContext().packageName)

    fun addCommonSam3Payload(
        postBody: FormBuilder,
        scope: String,
        config: ServiceConfig,
        authManager: AuthService
    ) {
        postBody.addParam("scope", scope)
        postBody.addParam("client_id", config.userAgent)
        postBody.addParam("x_telekom.access_token.encoding", "text/base64")
        // Each call joins the AuthService session id with a new random UUID. Repeated requests
        // within one session therefore still get different request ids.
        postBody.addRawParam(
            "X-Request-ID",
            authManager.getXDTSessionId() + "::" + UUID.randomUUID()
        )
    }

    /**
     * Builds the JSON for the plain authenticate call. Apart from terminal type, time zone id, key
     * id and cnonce, every field is a fixed literal, and terminalid and mac are fixed all-zero
     * strings rather than device values.
     */
    fun buildAuthenticateBody(
        config: ServiceConfig,
        presharedKeyName: String,
        authManager: AuthService
    ): String {
        val bodypart = JsonObject()
         bodypart.addProperty("terminalid", "00:00:00:00:00:00")
         bodypart.addProperty("mac", "00:00:00:00:00:00")
         bodypart.addProperty("terminaltype", config.terminalType)
         bodypart.addProperty("utcEnable", 1)
         // The time zone id comes from the default Calendar, so it follows the device setting at
         // the moment of the call.
         bodypart.addProperty("timezone", Calendar.getInstance().timeZone.id)
         bodypart.addProperty("userType", 3)
         bodypart.addProperty("terminalvendor", "Unknown")
         bodypart.addProperty("preSharedKeyID", presharedKeyName)
         bodypart.addProperty("cnonce", authManager.getCnonce())
         bodypart.addProperty("areaid", "1")
         bodypart.addProperty("templatename", "NGTV")
         bodypart.addProperty("usergroup", "-1")
         bodypart.addProperty("subnetId", "4901")
        return bodypart.toString()
    }

    /**
     * Builds the JSON for the DT authenticate call. Unlike buildAuthenticateBody, it carries the
     * access token and uses config.deviceId as terminal id, mac, GUID and CA device id. It also
     * adds hardware, OS, software and network details.
     */
    fun buildDtAuthenticateBody(
        config: ServiceConfig,
        accessToken: String,
        presharedKeyName: String,
        authManager: AuthService
    ): String {
        val deviceId = config.deviceId
        Logger.d("DeviceId: " + deviceId)

        // terminalDetail is a list of key/value objects made by getKeyValueJsonObj, not one flat
        // object; DeviceStorageSize is sent as an empty string.
        val terminalDetailArr = JsonArray()
        terminalDetailArr.add(getKeyValueJsonObj("GUID", deviceId))
        terminalDetailArr.add(
            getKeyValueJsonObj(
                "HardwareSupplier",
                Build.MODEL
            )
        )
        terminalDetailArr.add(getKeyValueJsonObj("DeviceClass", "Android"))
        terminalDetailArr.add(getKeyValueJsonObj("DeviceStorage", "1"))
        terminalDetailArr.add(getKeyValueJsonObj("DeviceStorageSize", ""))

        // caDeviceInfo is an array that holds exactly one entry.
        val cadevice = JsonObject()
        cadevice.addProperty("caDeviceType", CA_DEVICE_TYPE)
        cadevice.addProperty("caDeviceId", deviceId)

        val cadeviceArr = JsonArray()
        cadeviceArr.add(cadevice)

        // Read once, so connectType and mobileNetworkType below describe the same snapshot of the
        // connection.
        val networkInfo = Utils.getNetworkConnectionType()
        val bodypart = JsonObject()
        bodypart.addProperty("userType", 1)
        bodypart.addProperty("terminalid", deviceId)
        bodypart.addProperty("mac", deviceId)
        bodypart.addProperty("terminaltype", config.terminalType)
        bodypart.addProperty("utcEnable", 1)
        bodypart.addProperty("timezone", Calendar.getInstance().timeZone.id)

        bodypart.add("caDeviceInfo", cadeviceArr)
        bodypart.add("terminalDetail", terminalDetailArr)

        val softwareVersion = DeviceUtils.getSoftwareVersion(SessionApplication.getAppContext())
        bodypart.addProperty("softwareVersion", softwareVersion)

        bodypart.addProperty("osversion", Build.VERSION.RELEASE)
        bodypart.addProperty("terminalvendor", Build.BRAND)
        bodypart.addProperty("accessToken", accessToken)
        bodypart.addProperty("preSharedKeyID", presharedKeyName)
        bodypart.addProperty("cnonce", authManager.getCnonce())
        bodypart.addProperty("areaid", "1")
        bodypart.addProperty("templatename", "NGTV")
        bodypart.addProperty("usergroup", "")
        bodypart.addProperty("subnetId", "4901")
        // Wi-Fi maps to "1" and every other connection to "2".
        bodypart.addProperty("connectType", if (networkInfo.isWifi) "1" else "2")
        // The default "1" stays for a connection that is neither Wi-Fi nor fast. Wi-Fi gives "0"
        // even when isFast is true, because the Wi-Fi branch is tested first. A fast non-Wi-Fi
        // link gives "2".
        var mobileNetwork = "1"
        if (networkInfo.isWifi) {
            mobileNetwork = "0"
        } else if (networkInfo.isFast) {
            mobileNetwork = "2"
        }
        bodypart.addProperty("mobileNetworkType", mobileNetwork)

        // The access token is masked before the body is logged
        Logger.i(
            "DtAuthenticateBody",
            bodypart.toString().replace(Regex("\"accessToken\":\"[^\"]*\""), "\"accessToken\":\"<hidden>\"")
        )
        // The returned string is built again from the same object, so it still holds the real
        // token; only the logged copy is masked.
        return bodypart.toString()
    }

    /**
     * Wraps one pair as an object with a "key" and a "value" property, both stored as JSON
     * strings.
     */
    private fun getKeyValueJsonObj(key: String, value: String): JsonObject {
        val obj = JsonObject()
        obj.addProperty("key", key)
        obj.addProperty("value", value)
        return obj
    }

    /**
     * Each loader reads with the shared SECRET and casts the result. A null result stays null,
     * while an object of another type would fail the cast with ClassCastException.
     */
    fun loadAuthenticationFromFile(): Authentication? {
        return ObjectFileStore.readEncryptedObject(
            SessionApplication.getAppContext(),
            FILE_AUTHENTICATION, SECRET
        ) as Authentication?
    }

    fun loadInitFromFile(): HuaweiInit? {
        return ObjectFileStore.readEncryptedObject(
            SessionApplication.getAppContext(),
            FILE_INIT, SECRET
        ) as HuaweiInit?
    }

    fun loadDfccFromFile(): HuaweiDfcc? {
        return ObjectFileStore.readEncryptedObject(
            SessionApplication.getAppContext(),
            FILE_DFCC, SECRET
        ) as HuaweiDfcc?
    }

    @Throws(ServiceException::class)
    fun checkUserIsLoggedIn(authManager: AuthService?) {
        // A null authManager passes the check; NOT_LOGGED_IN is raised only when a manager is
        // present and reports that the user is not logged in.
        if (authManager != null && !authManager.isLoggedIn()) {
            Logger.w("Guest user is trying to access forbidden endpoint.. throw ServiceException")
            throw ServiceException(ServiceException.StatusCode.NOT_LOGGED_IN)
        }
    }

    /**
     * The device-list-full retcodes are tested before the general non-zero check, so they raise
     * DeviceListFullException instead of INVALID_RESPONSE.
     */
    fun checkAuthenticationValidity(
        config: ServiceConfig?,
        huaweiDTAuthenticate: HuaweiDTAuthenticate,
        authManager: AuthService
    ) {
        Logger.i(
            TAG, "checkAuthenticationValidity() retcode: %s, userGroup: %s",
            huaweiDTAuthenticate.retcode, huaweiDTAuthenticate.userGroup
        )

        // Retcodes "33619984" and "85983545" mean that the device list is full
        if (("33619984" == huaweiDTAuthenticate.retcode) ||
            ("85983545" == huaweiDTAuthenticate.retcode)
        ) {
            Logger.i(TAG, "throw new DeviceListFullException()")
            throw DeviceListFullException()
        }

        // Check other errors
        if (huaweiDTAuthenticate.retcode != "0") {
            if (!config!!.isEnabledFor(huaweiDTAuthenticate.userGroup, true)) {
                Logger.i(TAG, "User authentication FAILED; code: " + huaweiDTAuthenticate.retcode)
                throw ServiceException(ServiceException.StatusCode.INVALID_RESPONSE)
            } else {
                Logger.i(TAG, "D1 user authenticated")
                authManager.refreshAuthenticate()
            }
        }

        // Send Broadcast
        sendUserDataChangedBroadcast(authManager)

        // reset intersession id counter service
        AppSettings.resetIntersessionCounter()
    }

    /**
     * Receivers read the subscriber and session ids from the extras. The result of
     * sendBroadcast (whether a receiver took it) is returned.
     */
    fun sendUserDataChangedBroadcast(authManager: AuthService): Boolean {
        // NOTIFY UI
        return LocalBroadcastManager.getInstance(SessionApplication.getAppContext())
            .sendBroadcast(
                Intent("broadcast.sqm.data")
                    .putExtra("sqm_subscriber_id", authManager.getUserId())
                    .putExtra("sqm_session_id", authManager.getSessionId())
            )
    }

    @Synchronized
    fun saveAuthenticationToFile(authentication: Authentication?) {
        try {
            // The log step is only for diagnostics. A null authentication makes the !! throw, the
            // exception is caught here, and the write below still runs with null.
            Logger.i(
                TAG,
                "Saving Authentication object (HuaweiDTAuthenticate) with sessions:\n"
                        + " JSESSIONID: " + maskSecret(authentication!!.huaweiDTAuthenticate.getjSessionId()) + "\n"
                        + " CSESSIONID: " + maskSecret(authentication.huaweiDTAuthenticate.getcSessionId()) + "\n"
                        + " X_CSRFTOKEN: " + maskSecret(authentication.huaweiDTAuthenticate.csrfToken)
            )
        } catch (npe: NullPointerException) {
            Logger.e(TAG, npe, "Saving null or invalid Authentication instance")
        }

        // Save session
        ObjectFileStore.writeEncryptedObject(
            SessionApplication.getAppContext(),
            authentication,
            FILE_AUTHENTICATION, SECRET
        )
    }

    @Synchronized
    fun saveInitToFile(huaweiInit: HuaweiInit) {
        // Unlike saveAuthenticationToFile, nothing is caught here, so an exception while building
        // the log message ends the method before the write.
        Logger.i(
            TAG,
            "Saving huaweiInit object (HuaweiAuthenticate) with sessions:\n"
                    + " JSESSIONID: " + maskSecret(huaweiInit.huaweiAuthenticate.getjSessionId()) + "\n"
                    + " CSESSIONID: " + maskSecret(huaweiInit.huaweiAuthenticate.getcSessionId()) + "\n"
                    + " X_CSRFTOKEN: " + maskSecret(huaweiInit.huaweiAuthenticate.csrfToken)
        )

        ObjectFileStore.writeEncryptedObject(
            SessionApplication.getAppContext(),
            huaweiInit, FILE_INIT, SECRET
        )
    }

    // Keeps session values out of the log
    private fun maskSecret(value: String?): String = if (value.isNullOrEmpty()) "<none>" else "<hidden>"

    @Synchronized
    fun saveDfccToFile(dfcc: HuaweiDfcc?): Boolean {
        // Returns whatever writeEncryptedObject reports, and a null dfcc is handed to the store as
        // it is.
        return ObjectFileStore.writeEncryptedObject(
            SessionApplication.getAppContext(),
            dfcc, FILE_DFCC, SECRET
        )
    }

    fun deleteAuthenticationFile(): Boolean {
        // Deletes by the same hashed name the matching save uses; no key is needed to delete.
        return ObjectFileStore.delete(SessionApplication.getAppContext(), FILE_AUTHENTICATION)
    }

    fun deleteInitFile(): Boolean {
        return ObjectFileStore.delete(SessionApplication.getAppContext(), FILE_INIT)
    }

    fun deleteDfccFile(): Boolean {
        return ObjectFileStore.delete(SessionApplication.getAppContext(), FILE_DFCC)
    }

    /**
     * Blocks the calling thread, checking condition every SLEEP_INTERVAL ms until it returns
     * false. For example, a condition that turns false after about 120 ms is checked at 0, 50, 100
     * and 150 ms. An interrupt is only logged and the loop keeps polling, so only the condition
     * can end it.
     */
    fun sleepThreadWhile(condition: () -> Boolean) {
        while (condition.invoke()) {
            try {
                Thread.sleep(SLEEP_INTERVAL)
            } catch (e: InterruptedException) {
                Logger.e(
                    TAG,
                    "Sleeping Thread failed with exception: " + e.message + " -> " + e
                )
            }
        }
    }

    /**
     * An interrupt cuts the sleep short and is only logged, so the caller returns early without
     * seeing an exception.
     */
    fun sleepThread(timeMs: Long) {
        try {
            Thread.sleep(timeMs)
        } catch (e: InterruptedException) {
            Logger.e(TAG, "Sleeping Thread failed with exception: " + e.message + " -> " + e)
        }
    }

    fun getPartnerMapId(authManager: AuthService): String {
        // With no DFCC data the result is an empty string; otherwise it is the DFCC's
        // partnerMapId.
        return if (authManager.getDfcc() != null) authManager.getDfcc()!!.partnerMapId!! else ""
    }

    fun getChannelMapId(authManager: AuthService): String {
        // Falls back to the fixed id "REALOTT_DT" when no DFCC data is loaded.
        return if (authManager.getDfcc() != null) authManager.getDfcc()!!.channelMapId!! else "REALOTT_DT"
    }

    /**
     * Evaluates whether an ftv migration needs to be initiated.
     *
     * @param token the id token to evaluate, may be null
     * @return true OR false after evaluation
     */
    fun isFtvMigrationNeeded(token: IdToken?): Boolean {
        // User has FTV account && does not have FUT account
        return token != null && (token.isFtvUser && !token.isFutUser || BaseSettings.isSessionFlag()
                )
    }

    /**
     * Carries no extras; receivers learn only that the id token changed.
     */
    fun sendIdTokenChangedBroadcast() {
        // NOTIFY UI
        LocalBroadcastManager.getInstance(SessionApplication.getAppContext())
            .sendBroadcast(Intent("broadcast.id.token.changed"))
    }

    fun sendLoginStateChangedBroadcast() {
        // NOTIFY UI
        LocalBroadcastManager.getInstance(SessionApplication.getAppContext())
            .sendBroadcast(Intent("broadcast.login.state.changed"))
    }

    /**
     * Event reporting method: reports the failed login event together with the exception.
     *
     * @param exception the exception that made the login fail
     * @param errorEventType
     */
    fun reportLoginErrorEvent(
        config: ServiceConfig?,
        errorEventType: TrackingEvent.Type,
        exception: Exception
    ) {
        // With a null config nothing is reported. The exception object itself is attached under
        // "key.exception".
        config?.sendTrackingEvent(TrackingEvent(errorEventType)
            .addParameter("key.exception", exception))
    }

    /**
     * Helper method - sends a broadcast to trigger the logout flow.
     * Reason is saved in `logout_reason` extra field of the broadcasted intent.
     */
    fun sendFtvMigrationBroadcast(extra: String) {
        // Uses the general logout action with a fixed reason. Receivers of that action treat the
        // migration as a logout and can tell it apart only by the extras.
        LocalBroadcastManager.getInstance(SessionApplication.getAppContext()).sendBroadcast(
            Intent("broadcast.logged.out")
                .putExtra("logout_reason", "logout_ftv_migrated")
                .putExtra("logout_reason_extra", extra)
        )
    }

}
