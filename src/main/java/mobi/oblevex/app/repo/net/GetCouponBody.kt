/*
 * Coupon request body in which only uuid and advertising_id are non-null, and platform defaults to
 * "android" when the caller omits it.
 */
package mobi.oblevex.app.repo.net

data class GetCouponBody(
    val uuid: String,
    val advertising_id: String,
    val registration_token: String?,
    val email: String? = null,
    val version_name: String?,
    val region:String? = null,
    val platform: String? = "android",
    val bundle_id: String?,
    val version_code: Int? = null,
    val install_referrer: String? = null
)
