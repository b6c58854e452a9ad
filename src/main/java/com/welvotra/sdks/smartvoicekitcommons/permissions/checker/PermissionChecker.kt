package com.welvotra.sdks.smartvoicekitcommons.permissions.checker

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.welvotra.sdks.smartvoicekitcommons.utils.PreferenceStore

/**
 * Tells the listener how the permissions stand: all granted; refused once, so to be explained;
 * asked before and refused for good, so only the settings can grant them; or never asked.
 */
object PermissionChecker {
    private const val ASKED = "SVK_PERMISSION_ASKED_"

    fun check(context: Context, permissions: Array<String>, listener: PermissionCheckListener) {
        val missing = permissions.filter {
            ContextCompat.checkSelfPermission(context, it) != PackageManager.PERMISSION_GRANTED
        }
        val preferences = PreferenceStore.getPreferences(context)
        when {
            missing.isEmpty() -> listener.onGranted()
            context is Activity && missing.any { ActivityCompat.shouldShowRequestPermissionRationale(context, it) } ->
                listener.onRationale()
            missing.all { preferences.getBoolean(ASKED + it, false) } -> listener.onPermanentlyDenied()
            else -> {
                missing.forEach { PreferenceStore.put(preferences, ASKED + it, true) }
                listener.onRequest()
            }
        }
    }
}
