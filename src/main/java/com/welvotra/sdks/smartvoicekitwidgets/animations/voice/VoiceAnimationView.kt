/*
 * Declares what every voice animation layout must offer: a colour and a skin to apply, one start
 * method for each visual state, and a decibel input for the RMS state.
 */
package com.welvotra.sdks.smartvoicekitwidgets.animations.voice

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout
import com.welvotra.sdks.smartvoicekitcommons.enums.Skin

abstract class VoiceAnimationView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    abstract var colour: Int

    abstract var skin: Skin

    abstract fun startIdle()

    abstract fun startRms()

    abstract fun startThinking()

    abstract fun startWave()

    abstract fun setRmsValue(db: Int)
}
