/*
 * User creation request, where uuid and email are required and the names default to null.
 */
package mobi.oblevex.app.repo.net

data class CreateUserBody(
    val uuid: String,
    val email: String,
    val first_name: String? = null,
    val last_name: String? = null
)
