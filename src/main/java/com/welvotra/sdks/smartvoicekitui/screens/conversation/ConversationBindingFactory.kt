/*
 * Turns an already inflated conversation fragment view into its FragmentConversationBinding
 * through the generated bind method.
 */
package com.welvotra.sdks.smartvoicekitui.screens.conversation

import android.view.View
import com.welvotra.sdks.smartvoicekitui.databinding.FragmentConversationBinding

internal object ConversationBindingFactory : (View) -> FragmentConversationBinding {
    override fun invoke(view: View) = FragmentConversationBinding.bind(view)
}
