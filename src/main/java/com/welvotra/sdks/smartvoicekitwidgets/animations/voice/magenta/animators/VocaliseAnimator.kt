package com.welvotra.sdks.smartvoicekitwidgets.animations.voice.magenta.animators

import com.welvotra.sdks.smartvoicekitwidgets.animations.voice.magenta.views.EllipseView
import kotlin.math.PI
import kotlin.math.sin

/**
 * Speaking: each ellipse swells in turn, a wave that goes round once a second while the ellipses
 * turn slowly, 45 degrees a second. The cycle is the 8 s of one whole turn, so that it repeats
 * without a jump.
 */
class VocaliseAnimator internal constructor(ellipses: List<EllipseView>) : EllipseParamsAnimator(ellipses, 8000L) {

    override fun rotationAt(fraction: Float): Float = fraction * 360f

    override fun scaleAt(fraction: Float, index: Int): Float =
        0.9f + 0.1f * sin(2 * PI * (8 * fraction + index.toFloat() / ellipses.size)).toFloat()
}
