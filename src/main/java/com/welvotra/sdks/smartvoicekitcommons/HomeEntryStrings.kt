/*
 * Re-exports string resource ids from the app's R class under one object; @JvmField makes each a
 * static field for Java. The values are ids, so resolve them with getString to get text.
 */
package com.welvotra.sdks.smartvoicekitcommons

import de.meldalio.entertaintv.smartphone.R

/**
 * The kit's string resources that the commons module reads.
 */
object HomeEntryStrings {
    @JvmField val home_entry_menu_code = R.string.home_entry_menu_code
    @JvmField val home_entry_menu_delete = R.string.home_entry_menu_delete
    @JvmField val home_entry_menu_feedback = R.string.home_entry_menu_feedback
    @JvmField val home_entry_menu_respeak = R.string.home_entry_menu_respeak
    @JvmField val home_entry_menu_share = R.string.home_entry_menu_share
    @JvmField val home_djingo_welcome_bubble_message = R.string.home_djingo_welcome_bubble_message
    @JvmField val device_filter_all = R.string.device_filter_all
    @JvmField val conversation_filter_none = R.string.conversation_filter_none
}
