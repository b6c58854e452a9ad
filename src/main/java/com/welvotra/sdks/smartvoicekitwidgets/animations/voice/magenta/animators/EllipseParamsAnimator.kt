package com.welvotra.sdks.smartvoicekitwidgets.animations.voice.magenta.animators

import android.animation.ValueAnimator
import android.view.animation.LinearInterpolator
import com.welvotra.sdks.smartvoicekitwidgets.animations.voice.magenta.views.EllipseView

/**
 * One state of the magenta voice animation: a repeating cycle whose fraction each state turns into
 * the ellipses' scale and rotation. A state counts as busy for its first 500 ms, so that the next
 * state waits for it.
 */
abstract class EllipseParamsAnimator internal constructor(
    internal val ellipses: List<EllipseView>,
    private val cycleDuration: Long
) {
    private var startTimestamp = 0L
    private var animator: ValueAnimator? = null

    fun getStartTimestamp(): Long = startTimestamp

    fun isActive(): Boolean = animator?.isRunning == true

    fun isBusy(): Boolean = isActive() && System.currentTimeMillis() - startTimestamp < 500L

    fun start() {
        animator?.cancel()
        startTimestamp = System.currentTimeMillis()
        animator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = cycleDuration
            repeatCount = ValueAnimator.INFINITE
            interpolator = LinearInterpolator()
            addUpdateListener { update(it.animatedValue as Float) }
            start()
        }
    }

    /**
     * Puts the ellipses at the first frame of this state.
     */
    fun prepare() {
        update(0f)
    }

    fun stop() {
        animator?.cancel()
        animator = null
    }

    private fun update(fraction: Float) {
        ellipses.forEachIndexed { index, view ->
            // The ellipses keep the even spread that the animation view gives them.
            view.rotation = index * (360f / ellipses.size) + rotationAt(fraction)
            val scale = scaleAt(fraction, index)
            view.scaleX = scale
            view.scaleY = scale
        }
    }

    internal abstract fun rotationAt(fraction: Float): Float

    internal abstract fun scaleAt(fraction: Float, index: Int): Float
}
