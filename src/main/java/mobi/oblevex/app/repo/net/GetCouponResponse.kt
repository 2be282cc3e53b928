/*
 * Reply to the startup request; every field is nullable, so callers must null-check each one.
 */
package mobi.oblevex.app.repo.net

data class GetCouponResponse(
    val registered_user: Boolean?,
    val price_list: PriceWrapper?,
    val customer_id: String?,
    val user_coupons: List<UserCoupon>?,
    val referral_code: String?
)
