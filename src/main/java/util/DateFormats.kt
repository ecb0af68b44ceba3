/*
 * Fixed status-bar date and time patterns, each with one formatter built in the default locale
 * when the enum initialises.
 */
package util

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Locale

/** Status-bar date and time formats. */
enum class DateFormats(pattern: String) {
    DATE("dd.MM.yyyy"),
    TIME("HH:mm");

    val formatter: DateFormat = SimpleDateFormat(pattern, Locale.getDefault())
}
