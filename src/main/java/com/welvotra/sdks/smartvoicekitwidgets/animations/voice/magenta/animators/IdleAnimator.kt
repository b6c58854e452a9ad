package com.welvotra.sdks.smartvoicekitwidgets.animations.voice.magenta.animators

import com.welvotra.sdks.smartvoicekitwidgets.animations.voice.magenta.views.EllipseView

/**
 * Idle: the ellipses turn slowly at full size, one turn in 8 s.
 */
class IdleAnimator internal constructor(ellipses: List<EllipseView>) : EllipseParamsAnimator(ellipses, 8000L) {

    override fun rotationAt(fraction: Float): Float = fraction * 360f

    override fun scaleAt(fraction: Float, index: Int): Float = 1f
}
