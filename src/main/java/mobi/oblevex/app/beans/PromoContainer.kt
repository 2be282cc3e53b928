package mobi.oblevex.app.beans

/**
 * Immutable pair of a promo code and its discount amount.
 */
data class PromoContainer(
        /**
         * Promo code
         */
        val code: String,
        /**
         * Amount of discount
         */
        val off: Int
)
