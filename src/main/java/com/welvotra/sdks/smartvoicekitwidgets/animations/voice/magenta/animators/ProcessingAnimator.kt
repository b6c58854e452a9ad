package com.welvotra.sdks.smartvoicekitwidgets.animations.voice.magenta.animators

import com.welvotra.sdks.smartvoicekitwidgets.animations.voice.magenta.views.EllipseView
import kotlin.math.PI
import kotlin.math.sin

/**
 * Thinking: the ellipses turn fast, one turn in 1.5 s, and breathe between 85% and 100%.
 */
class ProcessingAnimator internal constructor(ellipses: List<EllipseView>) : EllipseParamsAnimator(ellipses, 1500L) {

    override fun rotationAt(fraction: Float): Float = fraction * 360f

    override fun scaleAt(fraction: Float, index: Int): Float =
        0.925f + 0.075f * sin(2 * PI * fraction).toFloat()
}
