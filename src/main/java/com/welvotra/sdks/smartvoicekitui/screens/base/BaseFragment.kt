/*
 * Serves as the base for the kit's fragments, inflating the layout passed to the constructor.
 * onCreate layers the kit theme onto the context's theme before super.onCreate, attaches the host
 * activity to ConversationEntryController and binds autoDisposable to the lifecycle. refreshUi
 * runs after each view destruction, and releaseUi runs on each stop.
 */
package com.welvotra.sdks.smartvoicekitui.screens.base

import android.os.Bundle
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import com.welvotra.sdks.smartvoicekitcommons.rx.AutoDisposable
import com.welvotra.sdks.smartvoicekitcommons.utils.PreferenceStore
import com.welvotra.sdks.smartvoicekitui.SmartVoiceKitUi
import com.welvotra.sdks.smartvoicekitui.controllers.ConversationEntryController

abstract class BaseFragment(@LayoutRes contentLayoutId: Int) : Fragment(contentLayoutId) {

    /**
     * Evaluated on first access; context!! throws if that happens while the fragment is detached.
     */
    protected val prefs by lazy { PreferenceStore.sharedPreferences(context!!) }

    protected val themeApplier = ConversationEntryController

    protected val autoDisposable = AutoDisposable()

    open fun refreshUi() {}

    abstract fun releaseUi()

    override fun onCreate(savedInstanceState: Bundle?) {
        // With force true, the style overrides existing theme attributes; a null context skips
        // this.
        context?.theme?.applyStyle(SmartVoiceKitUi.themeResId, true)
        super.onCreate(savedInstanceState)
        requireActivity().let {
            themeApplier.attach(it)
        }
        autoDisposable.bind(lifecycle)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The view is already destroyed here, so overrides must not touch it.
        refreshUi()
    }

    override fun onStop() {
        super.onStop()
        releaseUi()
    }

}
