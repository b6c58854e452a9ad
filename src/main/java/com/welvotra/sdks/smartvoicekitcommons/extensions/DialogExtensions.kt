package com.welvotra.sdks.smartvoicekitcommons.extensions

import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.welvotra.sdks.smartvoicekitcommons.AppSettings

/**
 * An alert with up to three buttons (a null text leaves one out), in the kit's dialog theme.
 */
fun Context.showDialog(
    title: String?,
    message: String?,
    positiveText: String?,
    negativeText: String?,
    neutralText: String?,
    positive: () -> Unit,
    negative: () -> Unit,
    neutral: () -> Unit,
    isCancellable: Boolean
): AlertDialog = AlertDialog.Builder(this, AppSettings.dialogTheme())
    .setTitle(title)
    .setMessage(message)
    .setCancelable(isCancellable)
    .apply {
        positiveText?.let { setPositiveButton(it) { _, _ -> positive() } }
        negativeText?.let { setNegativeButton(it) { _, _ -> negative() } }
        neutralText?.let { setNeutralButton(it) { _, _ -> neutral() } }
    }
    .create()
