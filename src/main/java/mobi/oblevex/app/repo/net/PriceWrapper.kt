/*
 * Groups a price list with its product and shipping ProductPrice entries.
 */
package mobi.oblevex.app.repo.net

import mobi.oblevex.app.beans.ProductPrice

class PriceWrapper(
    val bundle : PriceList,
    val products_price: List<ProductPrice>,
    val shipping_price: List<ProductPrice>
)
