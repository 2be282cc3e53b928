/*
 * Holds a card's brand, expiry month and year, and last four digits as an int, which drops leading
 * zeros.
 */
package mobi.oblevex.app.beans.json;

public class UserCardJsonData {

    public String brand;
    public int exp_month;
    public int exp_year;
    public int last4;

}
