/*
 * Shows a microphone button whose look follows a MicViewState: a mic icon, a skin-specific voice
 * animation, or both. Skin and dark theme pick icon drawables and an animation colour into the
 * skin* fields, and applyResources copies them into the public properties, whose setters refresh
 * the icon. setState fades the mic image and the animation view in and out with 500 ms scale and
 * alpha animations. onMeasure sizes the mic image as a ratio of the view's own size. Clicks go to
 * the forced-offline listener or the state listener, depending on the state at click time.
 */
package com.welvotra.sdks.smartvoicekitaudiorecorder

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.lifecycle.Lifecycle
import com.welvotra.sdks.smartvoicekitaudiorecorder.utils.ResourceUtils
import com.welvotra.sdks.smartvoicekitaudiorecorder.utils.onClick
import com.welvotra.sdks.smartvoicekitaudiorecorder.views.AudioRecordingView
import com.welvotra.sdks.smartvoicekitcommons.SdkConfig
import com.welvotra.sdks.smartvoicekitcommons.enums.Skin
import com.welvotra.sdks.smartvoicekitcommons.extensions.dpToPx
import com.welvotra.sdks.smartvoicekitwidgets.animations.voice.VoiceAnimationView
import com.welvotra.sdks.smartvoicekitwidgets.animations.voice.magenta.animation.MagentaVoiceAnimation
import com.welvotra.sdks.smartvoicekitwidgets.animations.voice.orange.bars.OrangeVoiceAnimation
import kotlin.math.roundToInt

/**
 * Kotlin runs property initializers and the init block in declaration order, so micImageView and
 * micViewState must be set up before init calls setters that refresh the icon.
 */
class SvkAudioRecordingView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
    defStyleRes: Int = 0
) : AudioRecordingView(context, attrs, defStyle, defStyleRes) {
    /**
     * The setter redraws the icon at once, but this resource only shows while the state is not
     * OFFLINE or FORCED_OFFLINE.
     */
    var iconAvailableResId = 0
        set(value) {
            field = value
            updateMicImage()
            invalidate()
        }
    /**
     * Filled by applySkinTheme for the current skin and theme; used as the fallback for the XML
     * icon attributes and copied over the public value by applyResources.
     */
    private var skinAvailableIconResId = 0
    var iconOfflineResId = 0
        set(value) {
            field = value
            updateMicImage()
            invalidate()
        }
    private var skinOfflineIconResId = 0
    /**
     * Only an OrangeVoiceAnimation receives this value; with a magenta skin it is stored but has
     * no effect.
     */
    var animationResId = 0
        set(value) {
            field = value
            (animationView as? OrangeVoiceAnimation)?.vocaliseAnimationResourceId = value
            invalidate()
        }
    private val defaultDarkTheme = false
    /**
     * Setting this recomputes the skin defaults and overwrites iconAvailableResId,
     * iconOfflineResId and animationColor, so any custom values set earlier are lost.
     */
    var darkTheme = defaultDarkTheme
        set(value) {
            field = value
            applySkinTheme(value)
            applyResources()
            updateMicImage()
            invalidate()
        }
    /**
     * Pushed to the current animation view; setAnimationResource also copies it into each new
     * animation view it builds.
     */
    var animationColor = 0
        set(value) {
            field = value
            (animationView)?.colour = value
            invalidate()
        }
    private val micImageView: ImageView
    var animationView: VoiceAnimationView? = null

    private var onClickListener: AudioRecordingView.StateListener? = null

    private var forcedOfflineListener: AudioRecordingView.ForcedOfflineListener? = null

    override fun observeLifecycle(lifecycle: Lifecycle) {
        lifecycle.addObserver(this)
    }

    private var defaultSkinIndex: Int = Skin.ORANGE.ordinal
    private var skin: Skin = SdkConfig.AppSettings.getDefaultSkin()
    private var skinAnimationColor = 0

    /**
     * Read by the click handler and by updateMicImage, so it must be updated before either runs.
     */
    private var micViewState: MicViewState = MicViewState.IDLE

    /**
     * LISTENING and PROCESSING only make the animation visible and switch its mode, without
     * cancelling animations or touching the mic image, so they rely on an earlier CONNECTING or
     * VOCALISING having shown the animation.
     */
    override fun setState(state: MicViewState) {
        micViewState = state
        when (state) {
            MicViewState.IDLE -> {
                micImageView.setImageResource(iconAvailableResId)
                cancelAnimations()
                hideAnimationView()
                showMicImageView()
            }
            // The mic fades out while updateAnimationForState fades the animation in and starts
            // its idle mode.
            MicViewState.CONNECTING -> {
                cancelAnimations()
                hideMicImageView()
                updateAnimationForState(state)
            }
            MicViewState.LISTENING -> {
                animationView?.apply {
                    visibility = View.VISIBLE
                    startRms()
                }
            }
            MicViewState.PROCESSING -> {
                animationView?.apply {
                    visibility = View.VISIBLE
                    startThinking()
                }
            }
            MicViewState.VOCALISING -> {
                cancelAnimations()
                hideMicImageView()
                updateAnimationForState(state)
            }
            // Both offline states show the offline icon, make the mic image non-clickable, fade
            // out the animation and fade the mic in.
            MicViewState.OFFLINE, MicViewState.FORCED_OFFLINE -> {
                micImageView.setImageResource(iconOfflineResId)
                micImageView.isClickable = false
                cancelAnimations()
                showMicImageView()
                updateAnimationForState(state)
                requestLayout()
            }
            else -> return
        }
    }

    init {
        setGravity(Gravity.CENTER)
        // The button is created before the styled attributes are read, because the darkTheme
        // setter below calls updateMicImage, which writes to it.
        micImageView = ImageButton(context, null, defStyle, defStyleRes).apply {
            scaleType = ImageView.ScaleType.CENTER_INSIDE
            elevation = 6.dpToPx
        }
        addView(micImageView)

        val a = context.obtainStyledAttributes(attrs, R.styleable.SmartVoiceKitAudioRecorder, 0, 0)

        // The setter runs applySkinTheme with the skin taken from SdkConfig, since the skin
        // attribute has not been read yet.
        darkTheme = a.getBoolean(R.styleable.SmartVoiceKitAudioRecorder_darkTheme, defaultDarkTheme)
        applySkinTheme(darkTheme)
        // The attribute is used as an index into Skin.values(), so it must be a valid ordinal, or
        // the array access throws.
        setSkin(Skin.values()[a.getInt(
            R.styleable.SmartVoiceKitAudioRecorder_skin,
            defaultSkinIndex
        )])

        setAnimationResource(skin)
        // An icon given in XML overrides the skin default; if none is given, the default picked by
        // setSkin above is used.
        iconAvailableResId = a.getResourceId(
            R.styleable.SmartVoiceKitAudioRecorder_icon_available,
            skinAvailableIconResId
        )
        iconOfflineResId = a.getResourceId(
            R.styleable.SmartVoiceKitAudioRecorder_icon_offline,
            skinOfflineIconResId
        )
        animationColor = a.getColor(
            R.styleable.SmartVoiceKitAudioRecorder_listen_animation_color,
            skinAnimationColor
        )

        // The TypedArray is recycled only after every attribute has been read.
        a.recycle()

        // The state is read when the click happens, so FORCED_OFFLINE goes only to the
        // forced-offline listener and every other state goes to the state listener.
        onClick {
            when (micViewState) {
                MicViewState.FORCED_OFFLINE -> forcedOfflineListener?.onForcedOffline()
                else -> onClickListener?.onStateChanged(micViewState)
            }
        }
    }

    /**
     * Overwrites the public icons and colour with the skin defaults, dropping any values set in
     * XML or code.
     */
    private fun applyResources() {
        iconAvailableResId = skinAvailableIconResId
        iconOfflineResId = skinOfflineIconResId
        animationColor = skinAnimationColor
    }

    private fun showMicImageView() {
        animateIn(micImageView,getMicImageViewHideScaleFactor())
    }

    /**
     * The start action jumps the view to visible, transparent and scaled before it grows to full
     * size over 500 ms; with a factor of 1 it only fades in.
     */
    private fun animateIn(view:View, scaleFactor:Float){
        view.animate()
            .alpha(1f)
            .scaleX(1f)
            .scaleY(1f)
            .setDuration(500)
            .withStartAction {
                view.visibility = View.VISIBLE
                view.alpha = 0f
                view.scaleX = scaleFactor
                view.scaleY = scaleFactor
            }
            .start()
    }

    /**
     * Picks the icon from the stored state alone, so it can run after any skin or theme change
     * without starting animations.
     */
    private fun updateMicImage() {
        when (micViewState) {
            MicViewState.IDLE ,
            MicViewState.CONNECTING ,
            MicViewState.LISTENING ,
            MicViewState.PROCESSING ,
            MicViewState.VOCALISING -> {
                micImageView.setImageResource(iconAvailableResId)
            }
            MicViewState.OFFLINE,
            MicViewState.FORCED_OFFLINE -> {
                micImageView.setImageResource(iconOfflineResId)
            }
        }
    }

    /**
     * setState calls this for CONNECTING, VOCALISING and the two offline states.
     */
    private fun updateAnimationForState(state: MicViewState) {
        when(state){
            MicViewState.IDLE -> hideAnimationView()
            MicViewState.CONNECTING -> {
                val animationView = animationView ?: return
                animateIn(animationView,getAnimationHideScaleFactor())
                animationView.startIdle()
            }
            MicViewState.LISTENING -> animationView?.startRms()
            MicViewState.PROCESSING -> animationView?.startThinking()
            MicViewState.VOCALISING -> {
                val animationView = animationView ?: return
                // The animation is faded in only when it is GONE, so switching from LISTENING to
                // VOCALISING changes the mode without replaying the fade-in.
                if(animationView.visibility == View.GONE){
                    animateIn(animationView,getAnimationHideScaleFactor())
                }
                animationView.startWave()
            }
            MicViewState.OFFLINE -> hideAnimationView()
            MicViewState.FORCED_OFFLINE -> hideAnimationView()
            else -> {}
        }
    }

    /**
     * Every skin returns 1, so the animation view only fades and never scales.
     */
    private fun getAnimationHideScaleFactor() = when(skin) {
        Skin.MAGENTA,Skin.MAGENTATV -> 1F
        Skin.ORANGE-> 1F
    }
    /**
     * Magenta skins shrink the mic to 75% on fade-out and grow it from 75% on fade-in; the orange
     * skin only fades.
     */
    private fun getMicImageViewHideScaleFactor() = when(skin) {
        Skin.MAGENTA,Skin.MAGENTATV-> 0.75F
        Skin.ORANGE-> 1F
    }

    /**
     * With no animation view the level is dropped.
     */
    override fun setMicLevel(level: Int) {
        animationView?.setRmsValue(level)
    }

    override fun getSkin(): Skin {
        return skin
    }

    private fun addAnimationView() {
        val lp = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT)
        // The animation fills the parent and starts hidden until
        // CONNECTING or VOCALISING animates it in.
        lp.addRule(RelativeLayout.ALIGN_PARENT_START,RelativeLayout.TRUE)
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP,RelativeLayout.TRUE)
        lp.addRule(RelativeLayout.ALIGN_PARENT_END,RelativeLayout.TRUE)
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,RelativeLayout.TRUE)
        addView(animationView, lp)
        // Hidden so that CONNECTING or VOCALISING can fade it in with animateIn.
        animationView?.visibility = View.GONE
    }

    override fun onDestroyEvent() {
        cancelAnimations()
    }

    /**
     * A cancelled ViewPropertyAnimator skips its end action, so a view stopped mid fade-out keeps
     * its current alpha and scale and is not set to GONE.
     */
    private fun cancelAnimations() {
        micImageView.animate().cancel()
        animationView?.animate()?.cancel()
    }

    private fun hideAnimationView(action: (() -> Unit)? = null) {
        animationView?.animateOut(getAnimationHideScaleFactor(),action)
    }

    /**
     * The old view is removed first, so switching skin never leaves two animation views in the
     * layout; the new one gets the skin and the current animationColor.
     */
    private fun setAnimationResource(skin: Skin) {
        removeAnimationView()
        animationView = when (skin) {
            Skin.MAGENTA,Skin.MAGENTATV -> MagentaVoiceAnimation(context)

            Skin.ORANGE -> OrangeVoiceAnimation(context)
        }
        animationView?.skin = skin
        animationView?.colour = animationColor
        addAnimationView()
    }

    private fun hideMicImageView(action: (() -> Unit)? = null) {
        micImageView.animateOut(getMicImageViewHideScaleFactor()) { action?.invoke() }
    }

    /**
     * The optional action runs when the animation starts, not when it ends; the view becomes GONE
     * only when the animation completes normally.
     */
    private fun View.animateOut(scaleFactor:Float, action:(()->Unit)?) {
        this.animate().scaleX(scaleFactor)
            .scaleY(scaleFactor)
            .alpha(0f)
            .setDuration(500)
            .withStartAction { action?.invoke() }
            .withEndAction {
                this@animateOut.visibility = View.GONE
            }.start()
    }

    /**
     * Writes only the skin* fields; callers must run applyResources afterwards for the change to
     * reach the icons and colour. MAGENTATV uses the same resources in both themes.
     */
    private fun applySkinTheme(dark: Boolean) {
        if (dark) {
            when (skin) {
                Skin.MAGENTA -> {
                    skinAvailableIconResId = R.drawable.microphone_states_magenta_dark
                    skinOfflineIconResId = R.drawable.microphone_unavailable_states_magenta_dark
                    skinAnimationColor = ResourceUtils.getColor(context, R.color.magenta_voice_animation_color_dark)
                }
                Skin.MAGENTATV -> {
                    skinAvailableIconResId = R.drawable.microphone_states_magenta_tv
                    skinOfflineIconResId = R.drawable.microphone_unavailable_states_magenta_tv
                    skinAnimationColor = ResourceUtils.getColor(context, R.color.magenta_tv_voice_animation_color)
                }
                Skin.ORANGE -> {
                    skinAvailableIconResId = R.drawable.ic_mic_orange_dark
                    skinOfflineIconResId = R.drawable.ic_mic_mute_orange_dark
                    skinAnimationColor = ResourceUtils.getColor(context, R.color.orange_voice_animation_color_dark)
                }
            }
        } else {
            when (skin) {
                Skin.MAGENTA -> {
                    skinAvailableIconResId = R.drawable.microphone_states_magenta_light
                    skinOfflineIconResId = R.drawable.microphone_unavailable_states_magenta_light
                    skinAnimationColor = ResourceUtils.getColor(context, R.color.magenta_voice_animation_color)
                }
                Skin.MAGENTATV -> {
                    skinAvailableIconResId = R.drawable.microphone_states_magenta_tv
                    skinOfflineIconResId = R.drawable.microphone_unavailable_states_magenta_tv
                    skinAnimationColor = ResourceUtils.getColor(context, R.color.magenta_tv_voice_animation_color)
                }
                Skin.ORANGE -> {
                    skinAvailableIconResId = R.drawable.ic_mic_orange_light
                    skinOfflineIconResId = R.drawable.ic_mic_mute_orange_light
                    skinAnimationColor = ResourceUtils.getColor(context, R.color.orange_voice_animation_color)
                }
            }
        }
    }

    private fun removeAnimationView() {
        removeView(animationView)
    }

    /**
     * Sets the state to IDLE without calling setState, so only the icon is refreshed and no fade
     * animations run.
     */
    private fun resetToIdle() {
        micViewState = MicViewState.IDLE
        applySkinTheme(darkTheme)
        applyResources()
        updateMicImage()
        invalidate()
    }

    /**
     * Stores the scaled size, e.g. 200 px at ratio 0.5 becomes 100; micImageView already has
     * layout params, because addView gave it default ones.
     */
    private var micImageViewWidth: Int = 0
        set(value) {
            field = (value * micImageViewRatio).roundToInt()
            micImageView.layoutParams.width = field
        }

    private var micImageViewHeight: Int = 0
        set(value) {
            field = (value * micImageViewRatio).roundToInt()
            micImageView.layoutParams.height = field
        }

    /**
     * Chosen from the SdkConfig default skin, not from the skin attribute or setSkin.
     */
    private var micImageViewRatio: Float = when (SdkConfig.AppSettings.getDefaultSkin()) {
        Skin.MAGENTA,Skin.MAGENTATV -> 0.5f
        Skin.ORANGE-> 1f
    }
        set(value) {
            field = value
            invalidate()
            resetToIdle()
        }

    /**
     * The measured size is the spec size minus padding in every measure mode. For example, a 300
     * px width with 20 px padding on each side gives 260, and the mic gets 260 at ratio 1 or 130
     * at ratio 0.5. The child was already measured by super.onMeasure, so the new mic size takes
     * effect on the next measure pass.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val desiredWidth = View.MeasureSpec.getSize(widthMeasureSpec) - paddingLeft - paddingRight
        val desiredHeight = View.MeasureSpec.getSize(heightMeasureSpec) - paddingTop - paddingBottom

        setMeasuredDimension(desiredWidth, desiredHeight)

        micImageViewWidth = desiredWidth
        micImageViewHeight = desiredHeight
        (micImageView.layoutParams as LayoutParams).addRule(CENTER_IN_PARENT, RelativeLayout.TRUE)
    }

    /**
     * Only one listener is kept; a new call replaces the previous one.
     */
    override fun setOnClickListener(listener: AudioRecordingView.StateListener) {
        onClickListener = listener
    }

    override fun setOnClickListenerInForcedOfflineState(listener: AudioRecordingView.ForcedOfflineListener) {
        this.forcedOfflineListener = listener
    }

    /**
     * The skin is stored first so that applySkinTheme reads it, and the animation view is rebuilt
     * after applyResources so it picks up the new skin colour. Custom icons and colour are reset
     * to the skin defaults.
     */
    override fun setSkin(value: Skin) {
        skin = value
        applySkinTheme(darkTheme)
        applyResources()
        updateMicImage()
        setAnimationResource(skin)
        invalidate()
    }
}
