/*
 * Reads and builds the JSON used by trigger evaluation. It adds SDK, OS and app fields to a copy
 * of an attribute object, reads an optional wait period from trigger conditions, and maps a
 * filter's executed flag to an ExecutionStatus.
 */
package trigger.evaluator

import utils.getSdkVersion
import utils.toMillis
import platform.PlatformInfo
import model.ExecutionStatus
import org.json.JSONObject
import coremodel.AppMeta

private const val SDK_VERSION = "sdkVersion"
private const val OS = "os"
private const val OS_TYPE = "moe_os_type"
private const val APP_VERSION = "appVersion"
private const val APP_VERSION_NAME = "appVersionName"
private const val WAIT_PERIOD = "wait_period"
private const val TRIGGER_WAIT_TIME = "trigger_wait_time"
private const val EXECUTED = "executed"

internal fun buildPayloadAttributes(
    attributes: JSONObject,
    appMeta: AppMeta,
    platformInfo: PlatformInfo,
): JSONObject {
    // Parsing the string form builds a separate object, so the caller's attributes stay unchanged.
    // put replaces any existing key of the same name.
    return JSONObject(attributes.toString()).apply {
        put(SDK_VERSION, getSdkVersion().toString())
        put(OS, platformInfo.os)
        put(OS_TYPE, platformInfo.osType)
        put(APP_VERSION, appMeta.versionCode.toString())
        put(APP_VERSION_NAME, appMeta.versionName)
    }
}

internal fun getWaitPeriod(triggerConditions: JSONObject): Long {
    // The result is -1 when the conditions carry no wait time. When the key is present but is not
    // an object, or wait_period is missing, org.json throws JSONException.
    return if (triggerConditions.has(TRIGGER_WAIT_TIME)) {
        triggerConditions.getJSONObject(TRIGGER_WAIT_TIME)
            .getLong(WAIT_PERIOD)
            .toMillis()
    } else {
        -1
    }
}

internal fun getExecutionStatus(triggerFilter: JSONObject): ExecutionStatus {
    // getBoolean throws JSONException when executed is absent or cannot be read as a boolean.
    return if (triggerFilter.getBoolean(EXECUTED)) {
        ExecutionStatus.HAS_EXECUTED
    } else {
        ExecutionStatus.HAS_NOT_EXECUTED
    }
}
