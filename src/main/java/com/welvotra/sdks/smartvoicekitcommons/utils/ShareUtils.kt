package com.welvotra.sdks.smartvoicekitcommons.utils

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView

/**
 * Shares a text through the system's chooser.
 */
fun shareText(context: Context, text: String?) {
    val intent = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
    context.startActivity(Intent.createChooser(intent, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
}

/**
 * Shares the text that the view shows.
 */
fun shareView(context: Context, view: View) {
    shareText(context, (view as? TextView)?.text?.toString() ?: view.contentDescription?.toString())
}
