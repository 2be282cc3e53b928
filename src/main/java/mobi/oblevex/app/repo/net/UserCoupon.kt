/*
 * Describes one coupon held by the user, as listed in GetCouponResponse.user_coupons.
 */
package mobi.oblevex.app.repo.net

/**
 * Only min_tiles and currency may be null; every other field is required.
 */
data class UserCoupon(
    val id: Int,
    val uuid: String,
    val coupon_id: Int,
    val coupon_code: String,
    val coupon_type: Int,
    val value_off: Int,
    val min_tiles: Int?,
    val times_redeemed: Int,
    val max_redemptions: Int,
    val currency: String?,
    val duration_days: Int,
    val duration_hours: Int,
    val duration_minutes: Int,
    val expiration_datetime: String
)
