package com.welvotra.sdks.smartvoicekitwidgets.animations.voice.magenta.animators

import com.welvotra.sdks.smartvoicekitwidgets.animations.voice.magenta.views.EllipseView
import kotlin.math.PI
import kotlin.math.sin

/**
 * Speaking: each ellipse swells in turn, a wave that goes round once a second while the ellipses
 * turn slowly.
 */
class VocaliseAnimator internal constructor(ellipses: List<EllipseView>) : EllipseParamsAnimator(ellipses, 1000L) {

    override fun rotationAt(fraction: Float): Float = fraction * 45f

    override fun scaleAt(fraction: Float, index: Int): Float =
        0.9f + 0.1f * sin(2 * PI * (fraction + index.toFloat() / ellipses.size)).toFloat()
}
