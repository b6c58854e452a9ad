package com.welvotra.sdks.smartvoicekitcommons.permissions.checker

/**
 * What to do about permissions: ask, explain first, send to the settings, or go on.
 */
interface PermissionCheckListener {
    fun onRequest()

    fun onRationale()

    fun onPermanentlyDenied()

    fun onGranted()
}
