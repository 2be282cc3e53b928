/*
 * Coupon activation reply, with a nullable user_coupon alongside a validity flag and error text.
 */
package mobi.oblevex.app.repo.net

data class ActivateCouponResponse(
    val user_coupon: UserCoupon?,
    val is_valid: Boolean,
    val error_message: String
)
