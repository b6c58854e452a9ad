package com.welvotra.sdks.smartvoicekitcommons.extensions

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Timestamps travel as ISO 8601 strings in UTC, with milliseconds, e.g. 2021-03-04T05:06:07.089Z.
 */
private const val TIMESTAMP_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"

/**
 * The compact form leaves the milliseconds out: 2021-03-04T05:06:07Z.
 */
private const val COMPACT_TIMESTAMP_PATTERN = "yyyy-MM-dd'T'HH:mm:ss'Z'"

private fun utcFormat(pattern: String) = SimpleDateFormat(pattern, Locale.US).apply {
    timeZone = TimeZone.getTimeZone("UTC")
}

fun formatTimestamp(millis: Long): String = utcFormat(TIMESTAMP_PATTERN).format(Date(millis))

fun formatCompactTimestamp(millis: Long): String = utcFormat(COMPACT_TIMESTAMP_PATTERN).format(Date(millis))

fun formatDate(date: Date): String = formatTimestamp(date.time)

/**
 * Reads either form; null for a blank or unreadable string.
 */
fun parseTimestamp(timestamp: String?): Long? {
    if (timestamp.isNullOrBlank()) return null
    for (pattern in listOf(TIMESTAMP_PATTERN, COMPACT_TIMESTAMP_PATTERN)) {
        try {
            return utcFormat(pattern).parse(timestamp)?.time
        } catch (e: ParseException) {
            // try the next form
        }
    }
    return null
}

fun Long.toDate(): Date = Date(this)

/**
 * Whether both fall on the same calendar day, in the device's time zone.
 */
fun Date.isSameDay(other: Date): Boolean {
    val format = SimpleDateFormat("yyyyMMdd", Locale.US)
    return format.format(this) == format.format(other)
}

/**
 * The time of day as the device's settings write it (12 or 24 hours).
 */
fun formatTime(date: Date, context: android.content.Context): String =
    android.text.format.DateFormat.getTimeFormat(context).format(date)

fun Date.formatDate(context: android.content.Context): String =
    android.text.format.DateFormat.getDateFormat(context).format(this)
