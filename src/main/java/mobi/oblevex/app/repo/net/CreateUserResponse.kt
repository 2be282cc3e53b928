/*
 * User creation reply carrying only an error message string.
 */
package mobi.oblevex.app.repo.net

data class CreateUserResponse(
    val error_message: String
)
