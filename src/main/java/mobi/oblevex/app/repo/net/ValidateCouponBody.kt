/*
 * Request body for validateCoupon, naming the user coupon, bundle, product price, tile count and
 * region.
 */
package mobi.oblevex.app.repo.net

data class ValidateCouponBody(
    val uuid: String,
    val bundle_id: Long,
    val products_price: Double,
    val tiles: Int,
    val user_coupon_id: Int,
    val coupon_code: String,
    val region: String
)
