package com.welvotra.sdks.smartvoicekitcommons.permissions

import android.content.Context

/**
 * A screen that asks for runtime permissions, explaining them when they were refused before.
 */
interface PermissionRequester {
    fun checkPermissions(
        context: Context, permissions: Array<String>, permissionNiceName: String,
        requestCode: Int, permissionDeniedMessage: String, callback: (() -> Unit)?
    )
}
