/*
 * Describes a navigation target: back, or review with an id, a size and prices. The constructor is
 * private, so createBack and createReview are the only ways to build one, and createBack leaves
 * every data field null or 0. isBack checks only the route.
 */
package mobi.oblevex.app.beans;

import mobi.oblevex.app.utils.PriceContainer;

public class NavigationContainer {

    private final static int BACK = 0;
    private final static int REVIEW = 1;

    public String id;
    public int singlePrice;
    public int size;
    public String currency;
    public PriceContainer multiplePrice;
    /**
     * The BACK initializer is always overwritten by the constructor.
     */
    private int route = BACK;

    private NavigationContainer(int route) {
        this.route = route;
    }

    public boolean isBack() {
        return route == BACK;
    }

    public static NavigationContainer createBack() {
        return new NavigationContainer(BACK);
    }

    public static NavigationContainer createReview(String id, int size, int singlePrice, PriceContainer multiplePrice, String currency) {
        NavigationContainer container = new NavigationContainer(REVIEW);
        container.id = id;
        container.size = size;
        container.singlePrice = singlePrice;
        container.multiplePrice = multiplePrice;
        container.currency = currency;
        return container;
    }
}
