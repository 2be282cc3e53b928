/*
 * Describes one price list; notes and foreign_id may be null, and foreign_id is untyped.
 */
package mobi.oblevex.app.repo.net

data class PriceList(
    val id: Long,
    val pricing_model: String,
    val notes: String?,
    val created_at: String,
    val updated_at: String,
    val foreign_id: Any?,
    val active: Boolean
)
