/*
 * Toast content view that inflates its layout into itself and exposes the message text, action
 * text and icon views, so callers can fill them directly.
 */
package com.welvotra.sdks.smartvoicekitwidgets

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

class StandardToastView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RelativeLayout(
    context, attrs, defStyleAttr
) {

    val tvMessage: TextView
    val tvActionText: TextView
    val ivIcon: ImageView

    init {
        inflate(context, R.layout.standard_toast, this)

        tvMessage = findViewById(R.id.tv_message)
        ivIcon = findViewById(R.id.iv_toast_icon)
        tvActionText = findViewById(R.id.tv_action_text)
    }
}
