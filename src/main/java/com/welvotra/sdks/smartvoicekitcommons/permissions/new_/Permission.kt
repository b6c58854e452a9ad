/*
 * Names the two runtime permissions the kit asks for and checks whether a context or fragment
 * already holds one.
 */
package com.welvotra.sdks.smartvoicekitcommons.permissions.new_

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

/**
 * The runtime permissions the kit asks for, by their manifest names.
 */
enum class Permission(val manifestName: String) {
    RECORD_AUDIO(Manifest.permission.RECORD_AUDIO),
    READ_PHONE_STATE(Manifest.permission.READ_PHONE_STATE)
}

/**
 * Only the granted state counts; any other state returns false.
 */
fun Context.hasPermission(permission: Permission): Boolean =
    ContextCompat.checkSelfPermission(this, permission.manifestName) == PackageManager.PERMISSION_GRANTED

/**
 * requireContext throws when the fragment is not attached to a context.
 */
fun Fragment.hasPermission(permission: Permission): Boolean = requireContext().hasPermission(permission)
