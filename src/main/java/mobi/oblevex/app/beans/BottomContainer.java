/*
 * Groups the values passed together for a bottom price and counter display: an item count, a
 * PriceContainer plus a single int price, a currency, a click flag, a source code and a
 * free-shipping amount. Every field is public and mutable and is set only by the constructor.
 */
package mobi.oblevex.app.beans;

import mobi.oblevex.app.utils.PriceContainer;

public class BottomContainer {

    public int counter;
	public PriceContainer multiplePrice;
    public int singlePrice;
    public String currency;
    public boolean click;
    public int source;
	public double freeShipping;

    public BottomContainer(int counter, PriceContainer multiplePrice, int singlePrice, String currency, boolean click, int source, double freeShipping) {
        this.counter = counter;
        this.multiplePrice = multiplePrice;
        this.singlePrice = singlePrice;
        this.currency = currency;
        this.click = click;
        this.source = source;
	    this.freeShipping = freeShipping;
    }
}
