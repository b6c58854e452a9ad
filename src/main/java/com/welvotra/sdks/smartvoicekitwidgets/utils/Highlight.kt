package com.welvotra.sdks.smartvoicekitwidgets.utils

import android.text.Spannable
import android.text.Spanned
import android.text.style.ForegroundColorSpan

/** Colours the last occurrence of part in text; an empty or absent part colours nothing. */
fun highlight(text: Spannable, part: String?, color: Int) {
    if (part.isNullOrEmpty()) return
    val start = text.lastIndexOf(part)
    if (start < 0) return
    text.setSpan(ForegroundColorSpan(color), start, start + part.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
}
