/*
 * Holds price tiers, each with a price and an item range, and computes totals from the two lowest
 * tiers. Tiers are added through addPrice. Every query except getPackSizes first sorts the shared
 * list in place by toItem, so the list's order changes as a side effect of reading it. The pack
 * size and pack price lists line up index by index, and both come back null when no tier has been
 * added.
 */
package mobi.oblevex.app.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PriceContainer {

    private List<PricePackage> prices = new ArrayList<>();


    public void addPrice(int price, int fromItem, int toItem){
        prices.add(new PricePackage(price, fromItem, toItem));
    }


    public List<Integer> getPackSizes(){
        List<Integer> packSizes = new ArrayList<>();
        for(PricePackage pricePackage : prices){
            packSizes.add(pricePackage.getToItem());
        }

        Collections.sort(packSizes);

        return packSizes.size() > 0 ? packSizes : null;
    }


    public List<Integer> getPackPrices(){
        List<Integer> packPrices = new ArrayList<>();

        Collections.sort(prices, (p1, p2) -> Integer.valueOf(p1.getToItem()).compareTo(Integer.valueOf(p2.getToItem())));

        for(PricePackage pricePackage : prices){
            packPrices.add(pricePackage.getPrice());
        }

        return packPrices.size() > 0 ? packPrices : null;
    }


    /**
     * The first tier's price covers any count up to its toItem; above that, the second tier's
     * price is charged for each item past that limit. With tiers (price 10, to 3) and (price 4, to
     * 10): count 2 gives 10, count 5 gives 10 + 4 * (5 - 3) = 18, and count 12, past the second
     * limit, gives just 10. No tiers gives 0.
     */
    public int getSum(int count){

        Collections.sort(prices, (p1, p2) -> Integer.valueOf(p1.getToItem()).compareTo(Integer.valueOf(p2.getToItem())));

        if(prices.size() > 0){
            if(count <= prices.get(0).getToItem()){
                return prices.get(0).getPrice();
            }
            else {
                int sum = prices.get(0).getPrice();
                if(prices.size() > 1){
                    if(count <= prices.get(1).getToItem()){
                        sum += (prices.get(1).getPrice() * (count - prices.get(0).getToItem()));
                    }
                }

                return sum;
            }
        }

        return 0;
    }


    /**
     * Returns only the per-item part of getSum, without its upper-bound check. With the tiers
     * above, count 5 gives 8 and count 2 gives 4 * (2 - 3) = -4. Fewer than two tiers give 0.
     */
    public int getAdditionalSum(int count){

        Collections.sort(prices, (p1, p2) -> Integer.valueOf(p1.getToItem()).compareTo(Integer.valueOf(p2.getToItem())));

        if(prices.size() > 1){
            return (prices.get(1).getPrice() * (count - prices.get(0).getToItem()));
        }

        return 0;
    }


    /**
     * Valid means at least two tiers, which getSum and getAdditionalSum need in order to charge
     * beyond the first tier.
     */
    public boolean isValid(){
        return (getPackPrices() != null && getPackPrices().size() > 1);
    }




    private static class PricePackage{

        private int price;
        private int fromItem;
        private int toItem;


        PricePackage(int price, int fromItem, int toItem) {
            this.price = price;
            this.fromItem = fromItem;
            this.toItem = toItem;
        }


        public int getPrice() {
            return price;
        }

        public int getFromItem() {
            return fromItem;
        }

        public int getToItem() {
            return toItem;
        }
    }

}
