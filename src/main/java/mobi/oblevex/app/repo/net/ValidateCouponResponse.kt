/*
 * Holds the server's coupon check result: validity, discount amount and error message.
 */
package mobi.oblevex.app.repo.net

data class ValidateCouponResponse(
        val is_valid: Boolean,
        val value_off: Int,
        val error_message: String
)
