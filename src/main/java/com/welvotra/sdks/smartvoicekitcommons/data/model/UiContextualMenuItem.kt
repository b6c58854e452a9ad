/*
 * Turns a ContextualMenuItem, whose name, icon and position may be missing, into a UI menu item
 * where each missing value is filled from the ContextualMenuItem defaults. fromItem picks the
 * subclass that matches the incoming variant, and that subclass sets the fixed id from
 * ContextualMenuIds. The five data subclasses differ only in that id and in their default
 * position. The callback is passed through unchanged and may stay null.
 */
package com.welvotra.sdks.smartvoicekitcommons.data.model

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import com.welvotra.sdks.smartvoicekitcommons.ContextualMenuIds

/**
 * UI-side contextual menu item, built from a [ContextualMenuItem] with its missing
 * name, icon and position replaced by defaults.
 */
sealed class UiContextualMenuItem(
	open val id: Int,
	open val niceName: String,
	open var icon: Drawable,
	open var position: Int?,
	open var callback: ((ConversationEntry, String, View) -> Unit)?
) {
	companion object {
		/**
		 * Each fallback is computed only when the source value is null. The context is passed to
		 * the name and icon defaults but not to the position default. Because position is always
		 * supplied here, the constructor defaults of the subclasses never apply on this path.
		 */
		fun fromItem(item: ContextualMenuItem, context: Context): UiContextualMenuItem {
			// This when has no else branch, so the five branches must cover every
			// ContextualMenuItem subtype for it to compile; a new subtype forces a new branch
			// here.
			return when (item) {
				is ContextualMenuItem.Code -> Code(
					item.niceName ?: ContextualMenuItem.defaultNiceName(item, context),
					item.icon ?: ContextualMenuItem.defaultIcon(item, context),
					item.position ?: ContextualMenuItem.defaultPosition(item),
					item.callback
				)
				is ContextualMenuItem.Feedback -> Feedback(
					item.niceName ?: ContextualMenuItem.defaultNiceName(item, context),
					item.icon ?: ContextualMenuItem.defaultIcon(item, context),
					item.position ?: ContextualMenuItem.defaultPosition(item),
					item.callback
				)
				is ContextualMenuItem.Share -> Share(
					item.niceName ?: ContextualMenuItem.defaultNiceName(item, context),
					item.icon ?: ContextualMenuItem.defaultIcon(item, context),
					item.position ?: ContextualMenuItem.defaultPosition(item),
					item.callback
				)
				is ContextualMenuItem.Replay -> Replay(
					item.niceName ?: ContextualMenuItem.defaultNiceName(item, context),
					item.icon ?: ContextualMenuItem.defaultIcon(item, context),
					item.position ?: ContextualMenuItem.defaultPosition(item),
					item.callback
				)
				is ContextualMenuItem.Delete -> Delete(
					item.niceName ?: ContextualMenuItem.defaultNiceName(item, context),
					item.icon ?: ContextualMenuItem.defaultIcon(item, context),
					item.position ?: ContextualMenuItem.defaultPosition(item),
					item.callback
				)
			}
		}
	}

	/**
	 * Built directly as Replay(name, icon), it gets position 0 and no callback.
	 */
	data class Replay(
		override val niceName: String,
		override var icon: Drawable,
		override var position: Int? = 0,
		override var callback: ((ConversationEntry, String, View) -> Unit)? = null
	) :
		UiContextualMenuItem(
			ContextualMenuIds.contextual_menu_replay,
			niceName,
			icon,
			position,
			callback
		)

	/**
	 * Its default position 1 places it after Replay's 0 when items are built without a position.
	 */
	data class Feedback(
		override val niceName: String,
		override var icon: Drawable,
		override var position: Int? = 1,
		override var callback: ((ConversationEntry, String, View) -> Unit)? = null
	) :
		UiContextualMenuItem(
			ContextualMenuIds.contextual_menu_feedback,
			niceName,
			icon,
			position,
			callback
		)

	/**
	 * Default position 2, between Feedback (1) and Delete (3).
	 */
	data class Share(
		override val niceName: String,
		override var icon: Drawable,
		override var position: Int? = 2,
		override var callback: ((ConversationEntry, String, View) -> Unit)? = null
	) :
		UiContextualMenuItem(
			ContextualMenuIds.contextual_menu_share,
			niceName,
			icon,
			position,
			callback
		)

	/**
	 * Default position 3, after Share (2) and before Code (4).
	 */
	data class Delete(
		override val niceName: String,
		override var icon: Drawable,
		override var position: Int? = 3,
		override var callback: ((ConversationEntry, String, View) -> Unit)? = null
	) :
		UiContextualMenuItem(
			ContextualMenuIds.contextual_menu_delete,
			niceName,
			icon,
			position,
			callback
		)

	/**
	 * Default position 4 is the highest of the five defaults.
	 */
	data class Code(
		override val niceName: String,
		override var icon: Drawable,
		override var position: Int? = 4,
		override var callback: ((ConversationEntry, String, View) -> Unit)? = null
	) :
		UiContextualMenuItem(
			ContextualMenuIds.contextual_menu_code,
			niceName,
			icon,
			position,
			callback
		)
}
