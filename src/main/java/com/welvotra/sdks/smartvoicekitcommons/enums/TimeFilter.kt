/*
 * Turns a named period into start and end timestamps in milliseconds, both counted from the
 * current moment in the default time zone; the date is shifted first, then the time of day is set.
 */
package com.welvotra.sdks.smartvoicekitcommons.enums

import java.util.Calendar

enum class TimeFilter {
    NONE, TODAY, YESTERDAY, THIS_WEEK, THIS_MONTH, LAST_MONTH;

    fun getEndTimeMillis(): Long {
        val calendar = Calendar.getInstance()
        when (this) {
            // These filters end today at 23:59:59.
            TODAY, NONE, THIS_WEEK, THIS_MONTH -> {
            }
            YESTERDAY -> calendar.add(Calendar.DATE, -1)
            LAST_MONTH -> {
                calendar.add(Calendar.MONTH, -1)
                // From March 15 this gives the last day of February, so the end is February 28 or
                // 29 at 23:59:59.
                calendar[Calendar.DATE] = calendar.getActualMaximum(Calendar.DATE)
            }
        }
        calendar[Calendar.HOUR_OF_DAY] = 23
        calendar[Calendar.MINUTE] = 59
        calendar[Calendar.SECOND] = 59
        return calendar.timeInMillis
    }

    fun getStartTimeMillis(): Long {
        val calendar = Calendar.getInstance()
        when (this) {
            // NONE starts at midnight twenty years before today.
            NONE -> calendar.add(Calendar.YEAR, -20)
            TODAY -> {
            }
            YESTERDAY -> calendar.add(Calendar.DATE, -1)
            // THIS_WEEK starts seven days before today, not on the first day of the week.
            THIS_WEEK -> calendar.add(Calendar.DATE, -7)
            THIS_MONTH -> calendar[Calendar.DATE] = 1
            LAST_MONTH -> {
                // From March 31 this lands on the last day of February, and the next line then
                // moves it to the 1st.
                calendar.add(Calendar.MONTH, -1)
                calendar[Calendar.DAY_OF_MONTH] = 1
            }
        }

        calendar[Calendar.HOUR_OF_DAY] = 0
        calendar[Calendar.MINUTE] = 0
        calendar[Calendar.SECOND] = 0
        calendar[Calendar.MILLISECOND] = 0
        return calendar.timeInMillis
    }
}
