/*
 * Request body pairing a user uuid with the coupon code to activate.
 */
package mobi.oblevex.app.repo.net

data class ActivateCouponBody(
    val uuid: String,
    val coupon_code: String
)
