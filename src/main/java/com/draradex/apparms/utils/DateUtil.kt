/*
 * Formats epoch milliseconds with a SimpleDateFormat pattern, in the default locale and time zone.
 */
package com.draradex.apparms.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DateUtil {
    const val FORMAT_SPECIAL_SLASH_NO_HOUR = "yyyy/MM/dd"

    fun format(millis: Long, pattern: String): String {
        return SimpleDateFormat(pattern, Locale.getDefault()).format(Date(millis))
    }
}
