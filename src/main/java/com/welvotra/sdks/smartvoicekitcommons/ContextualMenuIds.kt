/*
 * Re-exports the app R class's view ids for the contextual menu; @JvmField gives Java callers
 * plain static fields without getters.
 */
package com.welvotra.sdks.smartvoicekitcommons

import de.meldalio.entertaintv.smartphone.R

/**
 * View ids of the contextual menu's items.
 */
object ContextualMenuIds {
    @JvmField val contextual_menu_code = R.id.contextual_menu_code
    @JvmField val contextual_menu_delete = R.id.contextual_menu_delete
    @JvmField val contextual_menu_feedback = R.id.contextual_menu_feedback
    @JvmField val contextual_menu_replay = R.id.contextual_menu_replay
    @JvmField val contextual_menu_share = R.id.contextual_menu_share
}
