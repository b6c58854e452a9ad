/*
 * Draws a horizontally centred row of pills, one for each entry of barMaxHeights, and redraws
 * itself every frame while animating. The dp setters convert to pixels once and take effect on the
 * next draw. Only setSingleColor and setAmplitude invalidate. The start and stop methods flip
 * flags that onDraw reads, and the time since the first start drives the idle motion.
 */
package com.welvotra.sdks.smartvoicekitwidgets.animations.voice.orange.bars

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.view.View
import com.welvotra.sdks.smartvoicekitcommons.extensions.dpToPx
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.sin

/**
 * A row of round-ended bars drawn around the centre. While idle or thinking the dots circle on the
 * rotation radius and bob by the idle amplitude; while listening each bar grows with the last
 * amplitude (an RMS level), up to its maximum height.
 */
internal class VoiceInputProgressView(context: Context) : View(context) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.BLACK }
    private val rect = RectF()
    /**
     * The array's size sets the number of bars.
     */
    private var barMaxHeights = intArrayOf(0, 0, 0, 0, 0)
    private var circleRadius = 0
    private var spacing = 0
    private var idleAmplitude = 0
    private var rotationRadius = 0
    private var amplitude = 0f
    private var rms = false
    private var animating = false
    private var startTime = 0L

    fun setSingleColor(color: Int) { paint.color = color; invalidate() }
    fun setBarMaxHeightsInDp(heights: IntArray) { barMaxHeights = heights.map { it.dpToPx() }.toIntArray() }
    fun setCircleRadiusInDp(radius: Int) { circleRadius = radius.dpToPx() }
    fun setSpacingInDp(value: Int) { spacing = value.dpToPx() }
    fun setIdleStateAmplitudeInDp(value: Int) { idleAmplitude = value.dpToPx() }
    fun setRotationRadiusInDp(value: Int) { rotationRadius = value.dpToPx() }

    /** The RMS level, 0 to 10 and above, that the bars follow while listening. */
    fun setAmplitude(value: Int) { amplitude = (value / 10f).coerceIn(0f, 1f); invalidate() }

    fun startAnimation() { rms = false; start() }
    fun startRmsAnimation() { rms = true; start() }
    fun stopAnimation() { animating = false; amplitude = 0f; invalidate() }

    private fun start() {
        // Keeps the old startTime while already animating, so switching between idle and RMS mode
        // doesn't restart the motion phase.
        if (!animating) startTime = System.currentTimeMillis()
        animating = true
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val t = (System.currentTimeMillis() - startTime) / 1000.0
        val count = barMaxHeights.size
        val step = 2 * circleRadius + spacing
        // With circleRadius 4 and spacing 6, step is 14, and five bars start at width/2 - 28,
        // which puts the middle bar on the centre.
        val firstX = width / 2f - step * (count - 1) / 2f
        barMaxHeights.forEachIndexed { i, maxHeight ->
            var x = firstX + i * step
            var y = height / 2f
            val h = when {
                // Never shorter than a dot: with a max height of 40 px and amplitude 0.5 the bar
                // is 20 px, and at amplitude 0 it is 2*circleRadius.
                rms -> max(2f * circleRadius, maxHeight * amplitude)
                else -> {
                    if (animating && rotationRadius > 0) {
                        // Each bar follows an ellipse half as tall as it is wide, at 4 rad/s,
                        // offset by i radians so the bars are out of phase.
                        x += (rotationRadius * cos(t * 4 + i)).toFloat()
                        y += (rotationRadius * sin(t * 4 + i)).toFloat() / 2
                    }
                    // This bob applies even when rotationRadius is 0.
                    y += if (animating) (idleAmplitude * sin(t * 6 + i)).toFloat() else 0f
                    2f * circleRadius
                }
            }
            rect.set(x - circleRadius, y - h / 2, x + circleRadius, y + h / 2)
            // A corner radius of half the bar's width makes both ends round.
            canvas.drawRoundRect(rect, circleRadius.toFloat(), circleRadius.toFloat(), paint)
        }
        // Schedules the next frame; stopAnimation ends this loop by clearing animating.
        if (animating) postInvalidateOnAnimation()
    }
}
