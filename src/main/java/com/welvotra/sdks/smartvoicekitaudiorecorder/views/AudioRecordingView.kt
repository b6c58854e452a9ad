package com.welvotra.sdks.smartvoicekitaudiorecorder.views

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.welvotra.sdks.smartvoicekitaudiorecorder.MicViewState
import com.welvotra.sdks.smartvoicekitcommons.enums.Skin

/**
 * The microphone button of a spoken request: it shows the request's state and reports its taps.
 */
abstract class AudioRecordingView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
    defStyleRes: Int = 0
) : RelativeLayout(context, attrs, defStyle, defStyleRes), LifecycleObserver {

    /**
     * A tap, with the state the button showed.
     */
    interface StateListener {
        fun onStateChanged(state: MicViewState)
    }

    /**
     * A tap while the microphone is switched off.
     */
    interface ForcedOfflineListener {
        fun onForcedOffline()
    }

    abstract fun observeLifecycle(lifecycle: Lifecycle)

    abstract fun setState(state: MicViewState)

    abstract fun setMicLevel(level: Int)

    abstract fun getSkin(): Skin

    abstract fun setSkin(value: Skin)

    abstract fun setOnClickListener(listener: StateListener)

    abstract fun setOnClickListenerInForcedOfflineState(listener: ForcedOfflineListener)

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    abstract fun onDestroyEvent()
}
