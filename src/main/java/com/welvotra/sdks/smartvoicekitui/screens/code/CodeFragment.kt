/*
 * Shows the details of one ConversationEntry: skill, result type, device, and the request,
 * response and card JSON, with a copy button for each JSON text. onCreate decodes the entry from
 * the fragment arguments, and onViewCreated later fills the views from it. This order matters
 * because populateViews reads the lateinit entry, which only loadConversationEntry sets. The
 * arguments come from newInstance, which receives the activity's extras.
 */
package com.welvotra.sdks.smartvoicekitui.screens.code

import android.os.Bundle
import android.view.View
import com.google.gson.Gson
import com.welvotra.sdks.smartvoicekitcommons.data.model.ConversationEntry
import com.welvotra.sdks.smartvoicekitcommons.extensions.showToastRes
import com.welvotra.sdks.smartvoicekitcommons.extensions.toJson
import com.welvotra.sdks.smartvoicekitcommons.extensions.hideSystemKeyboard
import com.welvotra.sdks.smartvoicekitui.R
import com.welvotra.sdks.smartvoicekitui.databinding.FragmentCodeBinding
import com.welvotra.sdks.smartvoicekitui.screens.base.BaseFragment
import com.welvotra.sdks.smartvoicekitui.utils.ClipboardUtils
import com.welvotra.sdks.smartvoicekitui.utils.viewbinding.viewBinding

class CodeFragment : BaseFragment(R.layout.fragment_code) {

  /**
   * Bound to the fragment's root view, so it is only read from onViewCreated onward.
   */
  private val binding by viewBinding(FragmentCodeBinding::bind)

  /**
   * Set only when the arguments hold a non-blank "ENTRY_EXTRA" string; if it is never set, reading
   * it throws.
   */
  private lateinit var conversationEntry: ConversationEntry

  override fun releaseUi() {
    hideSystemKeyboard()
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    loadConversationEntry()
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    populateViews()
  }

  /**
   * If the bundle is null, or the string is null or blank, the entry is left unset.
   */
  private fun loadConversationEntry() {
    val bundle = arguments

    if (bundle != null) {
      val gson = Gson()
      val source = bundle.getString("ENTRY_EXTRA")

      if (!source.isNullOrBlank()) {
        conversationEntry = gson.fromJson(source, ConversationEntry::class.java)
        // The three selection flags are forced to false whatever values the JSON carried.
        conversationEntry.isRequestSelected = false
        conversationEntry.isResponseSelected = false
        conversationEntry.isCardSelected = false
      }
    }
  }

  private fun populateViews() {
    binding.conversationView.bind(conversationEntry, false)

    // A missing request or skill id shows the placeholder; the device fields below use "N/A"
    // instead.
    binding.tvSkill.text = conversationEntry.request?.skillId ?: "NA"

    binding.tvAnswerType.text = conversationEntry.response?.skill?.resultType ?: "NA"

    binding.tvDeviceName.text = conversationEntry.device?.name ?: "N/A"

    binding.tvDeviceId.text = conversationEntry.device?.serialNumber ?: "N/A"

    // Uses rawJson first and falls back to toJson of the parsed object. "NA" appears only when the
    // request itself is null.
    binding.tvRequest.text =
      conversationEntry.request?.rawJson ?: conversationEntry.request?.toJson() ?: "NA"

    binding.tvResponse.text =
      conversationEntry.response?.rawJson ?: conversationEntry.response?.toJson() ?: "NA"

    // The card is read through the response, so a null response or card yields "NA".
    binding.tvCard.text = conversationEntry.response?.smartcard?.rawJson
      ?: conversationEntry.response?.smartcard?.toJson() ?: "NA"

    // Copies rawJson only, not the toJson fallback shown above, so null is passed when rawJson is
    // absent.
    binding.copyRequestButton.setOnClickListener {
      ClipboardUtils.copyToClipboard(
        requireContext(),
        conversationEntry.request?.rawJson
      )
      showToastRes(R.string.all_toast_message_text_copied_to_clipboard, 0)
    }

    binding.copyResponseButton.setOnClickListener {
      ClipboardUtils.copyToClipboard(
        requireContext(),
        conversationEntry.response?.rawJson
      )
      showToastRes(R.string.all_toast_message_text_copied_to_clipboard, 0)
    }

    binding.copyCardButton.setOnClickListener {
      ClipboardUtils.copyToClipboard(
        requireContext(),
        conversationEntry.response?.smartcard?.rawJson
      )
      showToastRes(R.string.all_toast_message_text_copied_to_clipboard, 0)
    }
  }

  companion object {

    /**
     * The bundle is stored as arguments, so the framework keeps it if the fragment is recreated,
     * and onCreate can read it again.
     */
    fun newInstance(args: Bundle): CodeFragment = CodeFragment().apply {
      arguments = args
    }

  }

}
