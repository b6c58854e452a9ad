package sdk.debugger

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import java.util.Locale
import java.util.TimeZone
import kotlin.math.abs
import u5.g_2
import v5.z_2
import X4.v_2

object DebuggerUtils {

    /**
     * Share debugger info.
     *
     * @param activity the activity that starts the share intent
     * @param debuggerInfo the debugger info to share
     */
    @JvmStatic
    fun shareDebuggerInfo(activity: Activity, debuggerInfo: Y6.a_2) {
        try {
            val sendIntent = Intent()
            sendIntent.action = Intent.ACTION_SEND
            sendIntent.type = "text/plain"
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, debuggerInfo.g())
            sendIntent.putExtra(Intent.EXTRA_TEXT, debuggerInfoToString(debuggerInfo))
            // Without an app that handles ACTION_SEND, startActivity would throw, so the share is
            // skipped instead.
            if (sendIntent.resolveActivity(activity.packageManager) != null)
                activity.startActivity(sendIntent)
        } catch (t: Throwable) {
            g_2.f(1, t) { "SDKDebugger_1.2.0_Utils shareText(): " }
        }
    }

    /**
     * Extract [z_2] from the passed [Bundle] data. String "appId" is used to extract it.
     * A "_DEBUG" suffix in appId is stripped before the lookup.
     *
     * @param data The data bundle.
     * @return The [z_2] used to identify the instance.
     */
    @JvmStatic
    fun getInstanceFromDeepLink(data: Bundle?): z_2? {
        // A null bundle and a missing "appId" both log and return null.
        val workspaceId = data?.getString("appId") ?: run {
            g_2.f { "SDKDebugger_1.2.0_Utils getInstanceFromDeepLink() : Workspace id not present in extras." }
            null
        } ?: return null

        // Everything from the first "_DEBUG" on is dropped, e.g. "abc_DEBUG" and "abc_DEBUGx" both
        // look up "abc".
        val idToFetch = when (workspaceId.contains(DEBUG_SUFFIX)) {
            true -> workspaceId.substring(0, workspaceId.indexOf(DEBUG_SUFFIX))
            false -> workspaceId
        }

        // The lookup uses the stripped id; an unknown id logs and returns null.
        val instance = v_2.f(idToFetch) ?: run {
            g_2.f { "SDKDebugger_1.2.0_Utils getInstanceFromDeepLink() : Instance not found." }
            null
        } ?: return null

        // The suffix must agree with b().c(): suffixed ids need it true, plain ids need it false.
        // A mismatch throws rather than returning null.
        if (workspaceId.contains(DEBUG_SUFFIX) && instance.b().c().not()) {
            throw UnsupportedOperationException("Live Environment Integration cannot be verified in Debug Build")
        }

        if (workspaceId.contains(DEBUG_SUFFIX).not() && instance.b().c()) {
            throw UnsupportedOperationException("Test Environment Integration cannot be verified in Release Build")
        }

        return instance
    }

    /**
     * This function converts debuggerInfo to a string.
     *
     * @param debuggerInfo the debugger info to convert
     * @return String.
     */
    @JvmStatic
    fun debuggerInfoToString(debuggerInfo: Y6.a_2): String {
        // trimIndent removes the common indentation, so each line starts at column zero.
        return """
        Status: ${debuggerInfo.a()}
        Log Level: ${debuggerInfo.e()}
        Start Time: ${debuggerInfo.f()}
        End Time: ${debuggerInfo.c()}
        Time Zone: ${debuggerInfo.h()}
        Workspace Id: ${debuggerInfo.j()}
        SDK Environment: ${debuggerInfo.d()}
        Device Id: ${debuggerInfo.b()}
        Unique Id: ${debuggerInfo.i()}
    """.trimIndent()
    }

    /**
     * Get UTC offset of [timeZone] at [timestamp], e.g. "UTC +05:30".
     */
    @JvmStatic
    fun formatUtcOffset(timeZone: TimeZone, timestamp: Long): String {
        val offsetInMillis = timeZone.getOffset(timestamp)
        // Integer division truncates toward zero and abs drops the sign, e.g. -19,800,000 ms gives
        // 5 hours and 30 minutes.
        val offsetHours = abs((offsetInMillis / (1000 * 60 * 60)).toDouble())
        val offsetMins = abs((offsetInMillis / (1000 * 60) % 60).toDouble())

        val offsetString = String.format(
            locale = Locale.ENGLISH,
            format = "%02.0f:%02.0f",
            offsetHours,
            offsetMins,
        )

        // A zero offset counts as positive and gives "UTC +00:00".
        return "UTC " + (if (offsetInMillis >= 0) "+" else "-") + offsetString
    }

    /**
     * This function returns the name for SDK Environment. If the environment is Default convert it to
     * Live/Test based on boolean isTest.
     *
     * @param isTest [Boolean]
     * @param environment the SDK environment
     * @return String
     */
    @JvmStatic
    fun environmentName(isTest: Boolean, environment: b6.a_2): String {
        // Only DEFAULT is resolved through isTest; any other environment is returned unchanged.
        val mEnvironment = if (environment == b6.a_2.DEFAULT) {
            if (isTest) b6.a_2.TEST else b6.a_2.LIVE
        } else environment
        return mEnvironment.toString()
    }
}

private const val DEBUG_SUFFIX = "_DEBUG"
