@file:JvmName("ExtensionsKt")

package mobi.oblevex.app.beans

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Locale
import kotlin.math.min

/**
 * Extension to check whether specific Photo (or tile, etc) has too low resolution
 */
fun PhotoMedia.isLowResolution(): Boolean{
    // Zero or negative dimensions count as unknown, so never low; otherwise the image is low when
    // its shorter side is under 800.
    return height > 0 && width > 0 && min(height, width) < 800
}

/**
 * Convert string representation of the date/timestamp to readable string
 */
fun String?.toDateString(): String{
    return if (this!=null) {
        var res = this
        try {
            val date = SimpleDateFormat(TIME_STAMP_FORMAT, Locale.getDefault()).parse(this)
            res = DateFormat.getDateInstance(DateFormat.LONG, Locale.getDefault()).format(date)
        } catch (e: Exception) {
        }
        // If parsing fails, the input string comes back unchanged.
        res
    } else {
        ""
    }
}

const val TIME_STAMP_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ"
