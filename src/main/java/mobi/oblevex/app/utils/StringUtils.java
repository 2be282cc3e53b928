/*
 * Static helpers that pick prices out of a list of ProductPrice entries, format small numbers and
 * labels, and turn a stored referral expiration date into display text. Price lookups filter
 * entries by type, "product" or "shipping", and mostly take the first match, so the list's order
 * decides which entry wins. The two expiration methods read the same preference and share
 * getNextDay as their cutoff.
 */
package mobi.oblevex.app.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.text.format.DateUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import mobi.oblevex.app.R;
import mobi.oblevex.app.beans.ProductPrice;

public class StringUtils {

    /**
     * Maps a currency code to a locale for formatting. Codes not listed fall back to Locale.US,
     * and a null code throws NullPointerException, as any switch on a null String does.
     */
    public static Locale getLocale(String currencyCode){

        switch (currencyCode){
            case "USD":
                return Locale.US;
            case "AUD":
                return new Locale("en","AU");
            case "GBP":
                return Locale.UK;
            case "EUR":
                return Locale.GERMANY;
            case "CAD":
                return Locale.CANADA;
                default:
                    return Locale.US;
        }

    }

    /**
     * Counts up to three return the fixed three-item price. Larger counts return only the amount
     * for items beyond three, taken from the first product entry with quantity pricing above
     * three: a per-item price of 4 and count 5 give 4 * (5 - 3) = 8. No matching entry leaves 0.
     */
    public static double getPrice(int count, List<ProductPrice> prices){

        double price = 0;

        // until 3 product is a fixed price
        if(count <= 3){
            for(ProductPrice productPrice : prices){
                if(productPrice.getType().equals("product") && productPrice.getQuantity_pricing() == 3){
                    price = productPrice.getPrice();
                    break;
                }
            }

        } else {
            // if product count is over 3 - price is a single product price * number of items over 3
            for(ProductPrice productPrice : prices){
                if(productPrice.getType().equals("product") && productPrice.getQuantity_pricing() > 3){
                    price = productPrice.getPrice() * (count - 3);
                    break;
                }
            }
        }

        return price;
    }


    /**
     * Picks the same entry as getPrice but returns its unit price unmultiplied, so count only
     * chooses between the three-item entry and the first entry above three.
     */
    public static int getPricePerItem(int count, List<ProductPrice> prices){

        int price = 0;

        // until 3 product is a fixed price
        if(count <= 3){
            for(ProductPrice productPrice : prices){
                if(productPrice.getType().equals("product") && productPrice.getQuantity_pricing() == 3){
                    price = productPrice.getPrice();
                    break;
                }
            }

        } else {
            // if product count is over 3 - price of a single product
            for(ProductPrice productPrice : prices){
                if(productPrice.getType().equals("product") && productPrice.getQuantity_pricing() > 3){
                    price = productPrice.getPrice();
                    break;
                }
            }
        }

        return price;
    }


    /**
     * Takes the first product entry regardless of its quantity pricing, or 0 when there is none.
     */
    public static int getPricePerItem(List<ProductPrice> prices){

        int price = 0;

        for(ProductPrice productPrice : prices){
            if(productPrice.getType().equals("product")){
                price = productPrice.getPrice();
                break;
            }
        }

        return price;
    }


    /**
     * Only product entries with pricing model "PKG" become tiers. The container sorts them itself,
     * so their order here does not matter.
     */
    public static PriceContainer getPricePerPackage(List<ProductPrice> prices){

        PriceContainer priceContainer = new PriceContainer();

        for(ProductPrice productPrice : prices){
            if(productPrice.getType().equals("product") && productPrice.getPricingModel().equals("PKG")){
                priceContainer.addPrice(productPrice.getPrice(), productPrice.getFromItem(), productPrice.getToItem());
            }
        }

        return priceContainer;
    }


    /**
     * Returns the first shipping entry in list order, with its int price widened to double.
     */
    public static double getShippingPrice(List<ProductPrice> prices){

        double price = 0.0;

        for(ProductPrice productPrice : prices){
            if(productPrice.getType().equals("shipping")){
                price = productPrice.getPrice();
                break;
            }
        }

        return price;
    }


    /**
     * Returns the fromPrice of the first shipping entry priced at 0, or 0 when no shipping entry
     * has a zero price.
     */
    public static double getShippingPriceForFree(List<ProductPrice> prices){

        double price = 0;

        for(ProductPrice productPrice : prices){
            if(productPrice.getType().equals("shipping") && productPrice.getPrice() == 0){
                price = productPrice.getFromPrice();
                break;
            }
        }

        return price;
    }


    /**
     * Only the two shipping entries with the lowest toPrice are considered. With (toPrice 50,
     * price 5) and (toPrice 1000, price 0), an amount of 30 gives 5, while 60 or any amount above
     * 1000 gives 0. A single entry's price applies to every amount, and no entry gives 0.
     */
    public static double getShippingPriceByCount(List<ProductPrice> prices, double amount){

        double price = 0.0;
        List<ProductPrice> prList = new ArrayList<>();

        for(ProductPrice productPrice : prices){
            if(productPrice.getType().equals("shipping")){
                prList.add(productPrice);
            }
        }

        if(prList.size() > 0){
            if(prList.size() > 1){
                Collections.sort(prList, (p1, p2) -> Double.valueOf(p1.getToPrice()).compareTo(Double.valueOf(p2.getToPrice())));
                price = (amount <= prList.get(0).getToPrice() ? prList.get(0).getPrice() : prList.get(1).getPrice());
            } else price = prList.get(0).getPrice();
        }

        return price;
    }


    /**
     * Pads counts below 10 with a leading zero: 7 gives "07" and 12 gives "12". Negatives are
     * padded too, so -3 gives "0-3".
     */
    public static String getStringByCount(int count){
        return count < 10 ? "0" + count : String.valueOf(count);
    }


    /**
     * Decided by the first shipping entry only; a list without one counts as not free.
     */
    public static boolean isFreeShipping(List<ProductPrice> prices){

        boolean freeShipping = false;

        for(ProductPrice productPrice : prices){
            if(productPrice.getType().equals("shipping")){
                freeShipping = productPrice.getPrice() == 0;
                break;
            }
        }

        return freeShipping;
    }


    /**
     * Numbers 1 to 6 map to their word string; anything else, including 0 and negatives, gets the
     * zero string.
     */
    public static String getNumber(Context context, int number, boolean isCapital){
        switch (number){
            case 1: return (isCapital ? context.getString(R.string.one_c) : context.getString(R.string.one));
            case 2: return (isCapital ? context.getString(R.string.two_c) : context.getString(R.string.two));
            case 3: return (isCapital ? context.getString(R.string.three_c) : context.getString(R.string.three));
            case 4: return (isCapital ? context.getString(R.string.four_c) : context.getString(R.string.four));
            case 5: return (isCapital ? context.getString(R.string.five_c) : context.getString(R.string.five));
            case 6: return (isCapital ? context.getString(R.string.six_c) : context.getString(R.string.six));
            default: return (isCapital ? context.getString(R.string.zero_c) : context.getString(R.string.zero));
        }
    }


    /**
     * Returns null when no expiration is stored, when it lies before today, or when parsing fails.
     * Otherwise an expiration dated today gives the today label, tomorrow gives the tomorrow
     * label, and later dates give the valid label plus weekday and date.
     */
    public static String getLongValidDate(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("pref_file", Context.MODE_PRIVATE);

        String expirationDate = sharedPreferences.getString("user_referral_expiration", "");

        if(TextUtils.isEmpty(expirationDate)){
            return null;
        } else {
            String validUntil = null;

            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

            try {
                Date dnow = new Date();
                dnow.setTime(getNextDay());
                Date date = format.parse(expirationDate);

                // The parsed date is local midnight while dnow keeps its milliseconds, so an
                // expiration dated yesterday is never after dnow and is dropped.
                if(dnow.before(date)){

                    // The second check detects tomorrow's date by shifting it back one day and
                    // asking whether that is today.
                    if(DateUtils.isToday(date.getTime()))
                        validUntil = context.getString(R.string.invite_promo_today);
                    else if(DateUtils.isToday(date.getTime() - DateUtils.DAY_IN_MILLIS))
                        validUntil = context.getString(R.string.invite_promo_tomorrow);
                    else
                        validUntil = String.format("%s %s", context.getString(R.string.invite_promo_valid),
                                DateUtils.formatDateTime(context, date.getTime(), DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_NO_YEAR | DateUtils.FORMAT_SHOW_DATE));
                }

            } catch (Exception e){
                e.printStackTrace();
            }

            return validUntil;
        }
    }


    /**
     * Follows the same rules as getLongValidDate, but later dates use an abbreviated month without
     * the weekday. Variant 0 selects the first valid label; any other value selects the second.
     */
    public static String getShortValidDate(Context context, int variant){
        SharedPreferences sharedPreferences = context.getSharedPreferences("pref_file", Context.MODE_PRIVATE);

        String expirationDate = sharedPreferences.getString("user_referral_expiration", "");

        if(TextUtils.isEmpty(expirationDate)){
            return null;
        } else {
            String validUntil = null;

            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

            try {
                Date dnow = new Date();
                dnow.setTime(getNextDay());

                Date date = format.parse(expirationDate);

                if(dnow.before(date)){

                    if(DateUtils.isToday(date.getTime()))
                        validUntil = context.getString(R.string.invite_promo_today);
                    else if(DateUtils.isToday(date.getTime() - DateUtils.DAY_IN_MILLIS))
                        validUntil = context.getString(R.string.invite_promo_tomorrow);
                    else
                        validUntil = String.format("%s %s", context.getString(variant == 0 ? R.string.invite_promo_valid
                                : R.string.invite_promo_valid_2), DateUtils.formatDateTime(context, date.getTime(), DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_NO_YEAR | DateUtils.FORMAT_SHOW_DATE));
                }

            } catch (Exception e){
                e.printStackTrace();
            }

            return validUntil;
        }
    }


    /**
     * Returns the start of the previous day in the default time zone: one day is subtracted and
     * hours, minutes and seconds are zeroed, while milliseconds keep their current value.
     */
    private static long getNextDay(){
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);

        return calendar.getTimeInMillis();
    }


}
