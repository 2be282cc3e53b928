package mobi.oblevex.app.beans

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Date (and Time) utils
 */
class DateUtils {
    companion object {
        /**
         * Get time to the end of coupon's activation time
         */
        fun getCouponLasting(source: String): Long {
            // Returns the milliseconds left until the parsed time; a past time or an unparseable
            // string gives 0.
            try {
                val res = SimpleDateFormat(TIME_STAMP_FORMAT, Locale.getDefault()).parse(source)
                if (res.after(Date())){
                    return res.time - Date().time
                }
            } catch (e: Exception) {

            }
            return 0
        }
    }
}
