package com.welvotra.sdks.smartvoicekitwidgets.animations.voice.magenta.animators

import com.welvotra.sdks.smartvoicekitwidgets.animations.voice.magenta.views.EllipseView

/**
 * Listening: the ellipses turn slowly and grow with the level heard, from 80% at -30 dB to full
 * size at 0 dB; each level also asks the listener to narrow the hole in the middle.
 */
class RmsAnimator internal constructor(ellipses: List<EllipseView>) : EllipseParamsAnimator(ellipses, 4000L) {

    interface Listener {
        fun updateClip(clip: Float)
    }

    private var listener: Listener? = null

    private var level = 0f

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    /**
     * Takes a level in dB, -30 to 0.
     */
    fun updateRms(db: Int) {
        level = ((db + 30) / 30f).coerceIn(0f, 1f)
        // A loud level shrinks the hole to 60% of its radius, a quiet one leaves it whole.
        listener?.updateClip(1f - 0.4f * level)
    }

    override fun rotationAt(fraction: Float): Float = fraction * 360f

    override fun scaleAt(fraction: Float, index: Int): Float = 0.8f + 0.2f * level
}
