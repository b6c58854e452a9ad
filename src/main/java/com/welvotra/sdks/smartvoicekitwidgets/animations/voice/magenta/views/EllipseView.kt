package com.welvotra.sdks.smartvoicekitwidgets.animations.voice.magenta.views

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.OvalShape
import android.util.AttributeSet
import android.view.View
import com.welvotra.sdks.smartvoicekitcommons.extensions.resolveColour
import com.welvotra.sdks.smartvoicekitwidgets.ColorIds
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.sin

/**
 * Ellipse widget with a linear gradient
 * @property startColour Start colour
 * @property endColour End colour
 * @property gradientAngle Gradient angle
 */
internal class EllipseView @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet? = null, styleAttributeSet: Int = 0
    ) : View(context, attributeSet, styleAttributeSet) {
        /**
         * One drawable is reused for every draw. Its bounds and shader are reset on each onDraw,
         * so size changes are picked up.
         */
        private var shapeDrawable = ShapeDrawable(OvalShape())
        var startColour: Int = context.resolveColour(ColorIds.svk_voice_animation_color)
            set(value) {
                field = value
                invalidate()
            }
        var endColour: Int = Color.TRANSPARENT
            set(value) {
                field = value
                invalidate()
            }
        var gradientAngle: Double = 105.0
            set(value) {
                field = value
                invalidate()
            }

        /**
         * A new LinearGradient is built on each draw because its points depend on the current
         * width, height and gradientAngle.
         */
        @SuppressLint("DrawAllocation")
        override fun onDraw(canvas: Canvas) {
            // Inset the oval shape by a seventh of the view dimensions on each side
            shapeDrawable.setBounds(
                (width * (1f / 7f)).roundToInt(),
                (height *  (1f / 7f)).roundToInt(),
                (width * (6f / 7f)).roundToInt(),
                (height * (6f / 7f)).roundToInt()
            )

            // Calculate the start and end points for the gradient based on width, height and
            // gradient angle
            val gradientAngleRadian = Math.toRadians(gradientAngle)
            // Using the smaller side keeps the gradient length proportional on non-square views.
            // For example, 700x350 gives an offset of 250.
            val gradientOffset = min(width, height) * (5f / 7f)
            // The start point is the bottom-left corner of the inset oval bounds. For example,
            // width 700 gives a left bound of 100.
            val gradientStartX =  width * (1f / 7f)
            val gradientStartY = height * (6f / 7f)
            // The end point is measured from the view's top-left corner, not from the start point.
            // At 105° with an offset of 250, it is about (-64.7, 241.5).
            val gradientEndX = gradientOffset * cos(gradientAngleRadian)
            val gradientEndY = gradientOffset * sin(gradientAngleRadian)

            // Create a linear gradient using the start and end points and the provided colors
            val gradient = LinearGradient(
                gradientStartX, gradientStartY,
                gradientEndX.toFloat(), gradientEndY.toFloat(),
                startColour, endColour,
                Shader.TileMode.CLAMP)

            // Apply the gradient to the shape drawable
            shapeDrawable.paint.shader = gradient
            // Anti-aliasing smooths the curved edge of the oval.
            shapeDrawable.paint.isAntiAlias = true

            // Draw the shape on the canvas
            shapeDrawable.draw(canvas)
        }
    }
