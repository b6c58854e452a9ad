/*
 * Models the actions of a contextual menu for a conversation entry as a closed set of five item
 * kinds, each holding an optional label, icon, ordering position and click callback that receives
 * the entry, the item name and the tapped view. The companion object gives per-kind fallbacks (a
 * fixed position, a localized label and a drawable), so callers can fill in fields left null. It
 * also builds a fresh item from an enum type name.
 */
package com.welvotra.sdks.smartvoicekitcommons.data.model

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import com.welvotra.sdks.smartvoicekitcommons.FeedDrawables
import com.welvotra.sdks.smartvoicekitcommons.HomeEntryStrings
import com.welvotra.sdks.smartvoicekitcommons.MenuDrawables
import com.welvotra.sdks.smartvoicekitcommons.extensions.contextDrawable

/**
 * Being sealed, every when in the companion must cover all five kinds, so adding a kind requires
 * adding a branch to each of them.
 */
sealed class ContextualMenuItem {
    /**
     * The label is a val while the other properties are var, so a label can only be set at
     * construction or through the data-class copy.
     */
    abstract val niceName: String?
    abstract var icon: Drawable?
    abstract var position: Int?
    abstract var callback: ((entry: ConversationEntry, menuItemName: String, view: View) -> Unit)?

    data class Replay(
        override val niceName: String? = null,
        override var icon: Drawable? = null,
        override var position: Int? = 0,
        override var callback: ((entry: ConversationEntry, menuItemName: String, view: View) -> Unit)? = null
    ): ContextualMenuItem()

    data class Feedback(
        override val niceName: String? = null,
        override var icon: Drawable? = null,
        override var position: Int? = 1,
        override var callback: ((entry: ConversationEntry, menuItemName: String, view: View) -> Unit)? = null
    ): ContextualMenuItem()

    data class Share(
        override val niceName: String? = null,
        override var icon: Drawable? = null,
        override var position: Int? = 2,
        override var callback: ((entry: ConversationEntry, menuItemName: String, view: View) -> Unit)? = null
    ): ContextualMenuItem()

    data class Delete(
        override val niceName: String? = null,
        override var icon: Drawable? = null,
        override var position: Int? = 3,
        override var callback: ((entry: ConversationEntry, menuItemName: String, view: View) -> Unit)? = null
    ): ContextualMenuItem()

    /**
     * Each constructor's default position matches the value defaultPosition returns for that kind,
     * so the two must be changed together.
     */
    data class Code(
        override val niceName: String? = null,
        override var icon: Drawable? = null,
        override var position: Int? = 4,
        override var callback: ((entry: ConversationEntry, menuItemName: String, view: View) -> Unit)? = null
    ): ContextualMenuItem()

    companion object {

        // Lets callers recover the order when position was set to null, e.g. Share(position =
        // null) still sorts at 2.
        fun defaultPosition(item: ContextualMenuItem): Int = when (item) {
            is Code -> 4
            is Delete -> 3
            is Feedback -> 1
            is Replay -> 0
            is Share -> 2
        }

        // Each call reads the string from the given context, so the label follows that context's
        // locale; Replay uses the respeak string.
        fun defaultNiceName(item: ContextualMenuItem, context: Context): String = when (item) {
            is Code -> context.getString(HomeEntryStrings.home_entry_menu_code)
            is Delete -> context.getString(HomeEntryStrings.home_entry_menu_delete)
            is Feedback -> context.getString(HomeEntryStrings.home_entry_menu_feedback)
            is Replay -> context.getString(HomeEntryStrings.home_entry_menu_respeak)
            is Share -> context.getString(HomeEntryStrings.home_entry_menu_share)
        }

        // Code loads a drawable resource directly, while the others resolve a theme attribute. The
        // !! throws NullPointerException if contextDrawable returns null, such as when the theme
        // lacks the attribute.
        fun defaultIcon(item: ContextualMenuItem, context: Context): Drawable = when (item) {
            is Code -> context.contextDrawable(drawable = FeedDrawables.ic_feed_code)!!
            is Delete -> context.contextDrawable(attr = MenuDrawables.svk_menu_delete_icon)!!
            is Feedback -> context.contextDrawable(attr = MenuDrawables.svk_menu_feedback_icon)!!
            is Replay -> context.contextDrawable(attr = MenuDrawables.svk_menu_respeak_icon)!!
            is Share -> context.contextDrawable(attr = MenuDrawables.svk_menu_share_icon)!!
        }

        // The argument must exactly match an enum constant name of ContextualMenuItemType, not a
        // localized label; otherwise valueOf throws IllegalArgumentException. The result has
        // default position and null label, icon and callback.
        fun fromType(niceName: String): ContextualMenuItem =
            when (ContextualMenuItemType.valueOf(niceName)) {
                ContextualMenuItemType.CODE -> Code()
                ContextualMenuItemType.SHARE -> Share()
                ContextualMenuItemType.DELETE -> Delete()
                ContextualMenuItemType.FEEDBACK -> Feedback()
                ContextualMenuItemType.REPLAY -> Replay()
            }
    }
}
