package com.welvotra.sdks.smartvoicekitwidgets.imaging

import kotlin.math.log10
import kotlin.math.roundToInt

/**
 * Turns a 16-bit sample level into decibels below full scale: 32767 gives 0, 1036 about -30, and
 * silence -90.
 */
object RmsToDbConverter {
    fun convert(rms: Int): Int = (20 * log10(rms.coerceIn(1, 32767) / 32767.0)).roundToInt()
}
