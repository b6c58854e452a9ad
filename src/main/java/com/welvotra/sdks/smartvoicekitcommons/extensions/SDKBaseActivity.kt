package com.welvotra.sdks.smartvoicekitcommons.extensions

/**
 * Conversions for the kit's views that are built outside of an activity.
 */
object SDKBaseActivity {
    fun dpToPx(dp: Int): Int = dp.dpToPx()
}
