/*
 * Draws a voice animation from rotated EllipseView children, driven by one EllipseParamsAnimator
 * at a time. The start methods pick that animator for the idle, RMS, thinking or wave state.
 * Changing the colour, gradient angle, ellipse count or skin rebuilds every child and creates a
 * new IdleAnimator, which is restarted if the view was running. A non-idle animator that arrives
 * while the current one is busy is swapped in at once, but it starts only after 500 ms have passed
 * since the previous start. In the RMS state the animator sends clip values back through
 * updateClip, which animates a circular hole that onDraw cuts out of the centre.
 */
package com.welvotra.sdks.smartvoicekitwidgets.animations.voice.magenta.animation

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.Region
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.animation.DecelerateInterpolator
import androidx.core.animation.addListener
import com.welvotra.sdks.smartvoicekitcommons.SdkConfig
import com.welvotra.sdks.smartvoicekitcommons.enums.Skin
import com.welvotra.sdks.smartvoicekitcommons.extensions.resolveColour
import com.welvotra.sdks.smartvoicekitwidgets.ColorIds
import com.welvotra.sdks.smartvoicekitwidgets.animations.voice.VoiceAnimationView
import com.welvotra.sdks.smartvoicekitwidgets.animations.voice.magenta.animators.EllipseParamsAnimator
import com.welvotra.sdks.smartvoicekitwidgets.animations.voice.magenta.animators.IdleAnimator
import com.welvotra.sdks.smartvoicekitwidgets.animations.voice.magenta.animators.ProcessingAnimator
import com.welvotra.sdks.smartvoicekitwidgets.animations.voice.magenta.animators.RmsAnimator
import com.welvotra.sdks.smartvoicekitwidgets.animations.voice.magenta.animators.VocaliseAnimator
import com.welvotra.sdks.smartvoicekitwidgets.animations.voice.magenta.views.EllipseView
import com.welvotra.sdks.smartvoicekitwidgets.imaging.RmsToDbConverter
import kotlin.math.abs
import kotlin.math.roundToLong

class MagentaVoiceAnimation @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : VoiceAnimationView(context, attrs, defStyleAttr), RmsAnimator.Listener {

    override var colour: Int = context.resolveColour(id = ColorIds.svk_voice_animation_color)
        set(value) {
            field = value
            resetView()
        }

    var ellipsesGradientAngle: Double = 105.0
        set(value) {
            field = value
            resetView()
        }

    var ellipsesNumber: Int = 4
        set(value) {
            // Negative counts are ignored and the previous value stays. Zero is accepted and
            // produces no ellipses.
            if (value >= 0) {
                field = value
                resetView()
            }
        }

    override var skin: Skin = SdkConfig.AppSettings.defaultSkin()
        set(value) {
            field = value
            resetView()
        }

    private var rmsdB = 0
        set(value) {
            field = value
            // The value is forwarded only while the current animator is an RmsAnimator. In other
            // states it is just stored.
            if (this::animator.isInitialized && animator is RmsAnimator) {
                (animator as RmsAnimator).updateRms(value)
            }
        }

    private lateinit var animator: EllipseParamsAnimator

    private val ellipses = ArrayList<EllipseView>()

    private val clipPath = Path()

    private val startHandler = Handler(Looper.getMainLooper())

    private var centerX = 0F

    private var centerY = 0F

    private var baseRadius = 0F

    private var clipRadius = 0F

    /**
     * True while a clip ValueAnimator runs, so that animateClip does not start a second one on top
     * of it.
     */
    private var isAnimating = false

    /**
     * Set by start and cleared by stop or detach. Clip animations run only while it is true.
     */
    private var isRunning = false

    /**
     * The current clip as a fraction of baseRadius, written on every frame of the clip animation.
     */
    var clipAmount = 1F

    init {
        resetView()
    }

    private fun animateClip(clip: Float) {
        if (isRunning && !isAnimating) {
            // Normalises the distance so that a change of 0.4 in fraction takes 500 ms. Going from
            // 1.0 to 0.6 gives dist ≈ 1 and about 500 ms; going from 1.0 to 0.8 takes about 250
            // ms.
            val dist = abs((clipRadius / baseRadius - clip) / 0.40000004F)
            val duration = (500L * dist).roundToLong()
            ValueAnimator.ofFloat(clipRadius / baseRadius, clip).apply {
                this.duration = duration
                // One reverse repeat sends the clip out to the target and then back again.
                repeatCount = 1
                repeatMode = ValueAnimator.REVERSE
                interpolator = DecelerateInterpolator()
                addUpdateListener {
                    clipAmount = it.animatedValue as Float
                    clipRadius = baseRadius * clipAmount
                }
                addListener(onStart = {
                    isAnimating = true
                })
                // Resets to the full baseRadius even when the animation began from a smaller
                // fraction.
                addListener(onEnd = {
                    isAnimating = false
                    clipRadius = baseRadius
                })
                if (isRunning) {
                    start()
                }
            }
        }
    }

    @SuppressLint("ObjectAnimatorBinding")
    private fun addEllipses() {
        val params = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        repeat(ellipsesNumber) {
            val view = EllipseView(context)
            view.startColour = colour
            view.gradientAngle = ellipsesGradientAngle
            // Spreads the ellipses evenly around the circle: four ellipses get rotations of 0, 90,
            // 180 and 270 degrees.
            view.rotation = it * (360f / ellipsesNumber)
            ellipses.add(view)
        }
        ellipses.forEachIndexed { index, view ->
            addView(view, index, params)
        }
        // Every rebuild leaves an unstarted IdleAnimator bound to the new children.
        animator = IdleAnimator(ellipses)
    }

    private fun canStartNextAnimator(): Boolean {
        return if (this::animator.isInitialized.not()) false else !animator.isBusy()
    }

    private fun resetView() {
        val wasRunning = isRunning
        stop()
        // RelativeLayout skips onDraw by default. Clearing this flag lets the clip in onDraw run.
        setWillNotDraw(false)
        ellipses.clear()
        removeAllViews()
        addEllipses()
        // Restarts only if the view was running, so a property changed while stopped leaves the
        // view stopped.
        if (wasRunning) {
            start()
        }
        invalidate()
    }

    private fun startAnimator(nextAnimator: EllipseParamsAnimator) {
        // Read before the animator is replaced, because the delay is measured from the previous
        // animator's start.
        val timestamp =
            if (this::animator.isInitialized) animator.getStartTimestamp() else 0L
        if (nextAnimator is IdleAnimator) {
            // always start idle animation
            animator = nextAnimator
            start()
        } else if (canStartNextAnimator()) {
            // start animation immediately
            animator = nextAnimator
            start()
        } else {
            // wait out the remaining time before starting the next animation
            animator = nextAnimator
            // If the previous animator started 200 ms ago, the delay is 300 ms. With no previous
            // animator the timestamp is 0, so the delay is 0.
            val delay = timestamp.getRemainingTime()
            // The new animator is already assigned, so start() runs whatever animator is current
            // when this fires. Pending posts are cleared only in onDetachedFromWindow.
            startHandler.postDelayed({
                start()
            }, delay)
        }
    }

    private fun enterIdleState() {
        startAnimator(IdleAnimator(ellipses))
    }

    private fun enterRmsState() {
        val rmsAnimator = RmsAnimator(ellipses)
        // Registers this view so that the RmsAnimator can drive the centre clip through
        // updateClip.
        rmsAnimator.setListener(this)
        startAnimator(rmsAnimator)
    }

    private fun enterThinkingState() {
        startAnimator(ProcessingAnimator(ellipses))
    }

    private fun enterWaveState() {
        startAnimator(VocaliseAnimator(ellipses))
    }

    // time left until 500 ms have passed since this timestamp
    private fun Long.getRemainingTime(): Long {
        // With 120 ms elapsed this returns 380; anything over 500 returns 0.
        val now = System.currentTimeMillis()
        val lapsed = now - this
        val limit = 500L
        return if (lapsed > limit) 0L else limit - lapsed
    }

    override fun updateClip(clip: Float) {
        animateClip(clip)
    }

    override fun startIdle() {
        // Unlike the other state methods, idle stops the current animator only when it reports
        // itself active.
        if (this::animator.isInitialized && animator.isActive()) {
            stop()
        }
        enterIdleState()
    }

    override fun startRms() {
        stop()
        enterRmsState()
    }

    override fun startThinking() {
        stop()
        enterThinkingState()
    }

    override fun startWave() {
        stop()
        enterWaveState()
    }

    override fun setRmsValue(db: Int) {
        val rms = RmsToDbConverter.convert(db)
        // Converted levels below -30 are dropped, and the previous level is kept.
        if (rms >= -30f) {
            rmsdB = rms
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Drops any delayed starts queued by startAnimator, so nothing restarts after detach.
        startHandler.removeCallbacksAndMessages(null)
        if (this::animator.isInitialized) {
            animator.stop()
        }
        isRunning = false
    }

    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas?) {
        clipPath.reset()
        clipPath.addCircle(centerX, centerY, clipRadius, Path.Direction.CW)
        // DIFFERENCE excludes the circle, so children are drawn only outside the clip radius.
        canvas?.clipPath(clipPath, Region.Op.DIFFERENCE)
        // The clip update listener never invalidates. Requesting a frame here on every draw is
        // what puts clip changes on screen.
        invalidate()
        super.onDraw(canvas)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val providedWidth = MeasureSpec.getSize(widthMeasureSpec) - paddingLeft - paddingRight
        val providedHeight = MeasureSpec.getSize(heightMeasureSpec) - paddingTop - paddingBottom
        centerX = providedWidth * 0.5F
        centerY = providedHeight * 0.5F
        // Set only on the first measure that gives a positive width. A 400 px wide view with no
        // padding gets a centre of 200 and a baseRadius of 100.
        if (baseRadius <= 0F) {
            baseRadius = providedWidth * 0.25F
            clipRadius = baseRadius
            invalidate()
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    @Synchronized
    fun start() {
        if (this::animator.isInitialized) {
            isRunning = true
            // start is called before prepare, and both go to whichever animator is current.
            animator.start()
            animator.prepare()
        }
    }

    @Synchronized
    fun stop() {
        if (this::animator.isInitialized) {
            animator.stop()
            // If no animator exists yet, isRunning is left unchanged.
            isRunning = false
        }
    }
}
