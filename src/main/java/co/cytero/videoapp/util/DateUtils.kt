/*
 * Holds one shared formatter for eight-digit year, month and day strings.
 */
package co.cytero.videoapp.util

import java.text.SimpleDateFormat
import java.util.Locale

object DateUtils {
    val USER_DETAILS_DATE_FORMAT = SimpleDateFormat("yyyyMMdd", Locale.getDefault())
}
