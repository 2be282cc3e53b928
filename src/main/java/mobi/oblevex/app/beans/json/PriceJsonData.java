/*
 * Groups a price bundle with two lists of ProductPrice entries, one for products and one for
 * shipping.
 */
package mobi.oblevex.app.beans.json;

import java.util.List;

import mobi.oblevex.app.beans.ProductPrice;

public class PriceJsonData {
    public PriceBundle bundle;
    public List<ProductPrice> products;
    public List<ProductPrice> shipping;
}
