/*
 * These are attr ids, not drawables: resolve each through the theme, e.g. contextDrawable(attr =
 * it), to get the icon.
 */
package com.welvotra.sdks.smartvoicekitcommons

import de.meldalio.entertaintv.smartphone.R

/**
 * Theme attrs that give the contextual menu's icons.
 */
object MenuDrawables {
    @JvmField val svk_menu_delete_icon = R.attr.svk_menu_delete_icon
    @JvmField val svk_menu_feedback_icon = R.attr.svk_menu_feedback_icon
    @JvmField val svk_menu_respeak_icon = R.attr.svk_menu_respeak_icon
    @JvmField val svk_menu_share_icon = R.attr.svk_menu_share_icon
}
