/*
 * Picks the toast icon drawable for an icon kind and the skin that AppSettings reports at call
 * time, so a skin change affects only icons created after it. Each inner when matches on skin
 * without an else branch, so a new Skin value needs a branch in every one of them.
 */
package com.welvotra.sdks.smartvoicekitwidgets

import android.content.Context
import com.welvotra.sdks.smartvoicekitcommons.enums.Skin.MAGENTA
import com.welvotra.sdks.smartvoicekitcommons.enums.Skin.MAGENTATV
import com.welvotra.sdks.smartvoicekitcommons.enums.Skin.ORANGE
import com.welvotra.sdks.smartvoicekitcommons.extensions.getDrawableCompat
import com.welvotra.sdks.smartvoicekitcommons.AppSettings

enum class StandardToastIcon {
    CONFIRMATION, ALERT, ERROR, FEEDBACK, NO_WIFI;

    companion object {
        /**
         * MAGENTATV always uses the magenta drawables. ERROR reuses the alert drawables, FEEDBACK
         * on the magenta skins reuses the confirm drawable, and NO_WIFI has one drawable for every
         * skin.
         */
        fun createDrawable(icon: StandardToastIcon, context: Context) = when(icon) {
            CONFIRMATION -> when (AppSettings.getSkin()) {
                ORANGE -> context.getDrawableCompat(R.drawable.ic_orange_confirm_action)
                MAGENTA -> context.getDrawableCompat(R.drawable.ic_magenta_confirm_action)
                MAGENTATV -> context.getDrawableCompat(R.drawable.ic_magenta_confirm_action)
            }
            ALERT -> when (AppSettings.getSkin()) {
                ORANGE -> context.getDrawableCompat(R.drawable.ic_orange_alert)
                MAGENTA -> context.getDrawableCompat(R.drawable.ic_magenta_alert)
                MAGENTATV -> context.getDrawableCompat(R.drawable.ic_magenta_alert)
            }
            ERROR -> when (AppSettings.getSkin()) {
                ORANGE -> context.getDrawableCompat(R.drawable.ic_orange_alert)
                MAGENTA -> context.getDrawableCompat(R.drawable.ic_magenta_alert)
                MAGENTATV -> context.getDrawableCompat(R.drawable.ic_magenta_alert)
            }
            FEEDBACK -> when (AppSettings.getSkin()) {
                ORANGE -> context.getDrawableCompat(R.drawable.ic_orange_feedback)
                MAGENTA -> context.getDrawableCompat(R.drawable.ic_magenta_confirm_action)
                MAGENTATV -> context.getDrawableCompat(R.drawable.ic_magenta_confirm_action)
            }
            NO_WIFI -> when (AppSettings.getSkin()) {
                ORANGE -> context.getDrawableCompat(R.drawable.ic_toast_no_wifi)
                MAGENTA -> context.getDrawableCompat(R.drawable.ic_toast_no_wifi)
                MAGENTATV -> context.getDrawableCompat(R.drawable.ic_toast_no_wifi)
            }
        }
    }
}
