/*
 * Holds one price in one of two models: a per-unit price in singlePrice, or a package price in a
 * PriceContainer. The private constructor forces callers through the two factories, and each
 * factory sets the model tag and leaves the other price field at 0 or null.
 */
package mobi.oblevex.app.beans;

import mobi.oblevex.app.utils.PriceContainer;

public class HomePriceContainer {

    public String pricingModel;
    public String currency;
    public boolean isFreeShipping;
    public int singlePrice;
    public PriceContainer packagePrice;

    private HomePriceContainer(String pricingModel, String currency, int singlePrice, boolean isFreeShipping, PriceContainer packagePrice) {
        this.pricingModel = pricingModel;
        this.currency = currency;
        this.singlePrice = singlePrice;
        this.isFreeShipping = isFreeShipping;
        this.packagePrice = packagePrice;
    }

    /**
     * Tags the price "PPU" and leaves packagePrice null, so readers must check pricingModel before
     * using packagePrice.
     */
    public static HomePriceContainer createPPU(String currency, int singlePrice, boolean isFreeShipping) {
        return new HomePriceContainer("PPU", currency, singlePrice, isFreeShipping, null);
    }

    /**
     * Tags the price "PKG" and fixes singlePrice at 0.
     */
    public static HomePriceContainer createPKG(String currency, PriceContainer packagePrice, boolean isFreeShipping) {
        return new HomePriceContainer("PKG", currency, 0, isFreeShipping, packagePrice);
    }
}
