/*
 * Drives a voice animation by switching between two stacked children: a bar-style progress view
 * for the idle, thinking and RMS states, and an image whose frame-animation background plays in
 * the wave state. Setting skin picks the dark or light vocalise drawable from the current
 * dark-mode setting and installs it, hidden, as the image background. Every measure pass
 * recomputes the bar sizes from the measured size, so callers only drive states and setRmsValue.
 */
package com.welvotra.sdks.smartvoicekitwidgets.animations.voice.orange.bars

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.RelativeLayout
import com.welvotra.sdks.smartvoicekitcommons.SdkConfig
import com.welvotra.sdks.smartvoicekitcommons.enums.Skin
import com.welvotra.sdks.smartvoicekitcommons.extensions.resolveColour
import com.welvotra.sdks.smartvoicekitcommons.extensions.toDp
import com.welvotra.sdks.smartvoicekitcommons.utils.ThemeHelper
import com.welvotra.sdks.smartvoicekitwidgets.ColorIds
import com.welvotra.sdks.smartvoicekitwidgets.DrawableRes
import com.welvotra.sdks.smartvoicekitwidgets.animations.voice.VoiceAnimationView
import kotlin.math.roundToInt

internal class OrangeVoiceAnimation @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet? = null, styleAttributeSet: Int = 0
    ) : VoiceAnimationView(context, attributeSet, styleAttributeSet) {
        private val progressView = VoiceInputProgressView(context)
        private val vocaliseImage: ImageView = ImageView(context, attributeSet, styleAttributeSet)
        /**
         * Assigning a resource sets the image background and hides the image. It stays -1 until
         * skin is assigned, because Kotlin initializers bypass custom setters, so before then
         * playAnimation finds no background and does nothing.
         */
        var vocaliseAnimationResourceId = -1
            set(value) {
                field = value
                vocaliseImage.setBackgroundResource(value)
                vocaliseImage.visibility = GONE
            }

        override var skin: Skin = SdkConfig.AppSettings.getDefaultSkin()
            set(value) {
                field = value
                applySkinAnimation(value, ThemeHelper.getInstance(context).isDarkModeEnabled())
            }

        /**
         * The initial brand colour is not passed to the progress view, since the initializer skips
         * this setter; only later assignments call setSingleColor.
         */
        override var colour: Int = context.resolveColour(ColorIds.svk_brand_color)
            set(value) {
                field = value
                progressView.setSingleColor(value)
            }

        init {
            this.gravity = Gravity.CENTER
            addView(progressView)
            addView(vocaliseImage)
            vocaliseImage.visibility = GONE
        }

        private fun applySkinAnimation(skin: Skin, darkModeEnabled: Boolean) {
            vocaliseAnimationResourceId = if (darkModeEnabled) {
                DrawableRes.animation_vocalise_orange_dark
            } else {
                DrawableRes.animation_vocalise_orange_light
            }
        }

        override fun startIdle() {
            vocaliseImage.visibility = GONE
            progressView.visibility = VISIBLE
            progressView.startAnimation()
        }

        override fun startRms() {
            vocaliseImage.visibility = GONE
            progressView.visibility = VISIBLE
            progressView.startRmsAnimation()
        }

        /**
         * Visibility is left untouched, so after startWave the image stays visible and the
         * restarted bars stay hidden.
         */
        override fun startThinking() {
            progressView.startAnimation()
        }

        /**
         * The bars are stopped before the frame animation starts, so only one animation runs at a
         * time.
         */
        override fun startWave() {
            progressView.visibility = GONE
            vocaliseImage.visibility = VISIBLE
            progressView.stopAnimation()
            vocaliseImage.playAnimation()
        }

        override fun setRmsValue(value: Int) {
            progressView.setAmplitude(value)
        }

        /**
         * The as? cast yields null for a missing or non-animation background, so nothing starts in
         * that case.
         */
        fun ImageView.playAnimation() {
            (background as? AnimationDrawable)?.start()
        }

        /**
         * Both children get the full local bounds at the origin, and visibility alone decides
         * which one shows.
         */
        override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
            progressView.layout(0, 0, right - left, bottom - top)
            vocaliseImage.layout(0, 0, right - left, bottom - top)
        }

        override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            val height = MeasureSpec.getSize(heightMeasureSpec)
            val width = MeasureSpec.getSize(widthMeasureSpec)
            progressView.layoutParams.height = height
            progressView.layoutParams.width = width
            // The five bar limits peak in the middle. For example, with a height of 305 px: 305/10
            // gives 30, 305/6 gives 50, and 305/3f is 101.67, which rounds to 102; then 50 and 30
            // follow, each passed through toDp.
            progressView.setBarMaxHeightsInDp(
                intArrayOf(
                    (height / 10).toDp(),
                    (height / 6).toDp(),
                    (height / 3f).roundToInt().toDp(),
                    (height / 6).toDp(),
                    (height / 10).toDp()
                )
            )
            // Integer division on the converted width, so a converted width under 20 gives a
            // radius of 0.
            progressView.setCircleRadiusInDp(width.toDp() / 20)
            progressView.setSpacingInDp(width.toDp() / 9)
            progressView.setIdleStateAmplitudeInDp(4)
            progressView.setRotationRadiusInDp(height.toDp() / 10)
            (progressView.layoutParams as RelativeLayout.LayoutParams).addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE)
            // The image is sized to half of each measured dimension, for example 305 becomes 153.
            vocaliseImage.layoutParams.width = (width * 0.5f).roundToInt()
            vocaliseImage.layoutParams.height = (height * 0.5f).roundToInt()
            (vocaliseImage.layoutParams as RelativeLayout.LayoutParams).addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE)
        }
    }
