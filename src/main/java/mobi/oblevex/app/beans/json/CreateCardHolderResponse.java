/*
 * Holds a card-holder creation reply: result, error message, int status, customer id, and a list
 * of Source cards, each with brand, last four digits, expiry month and year, and an int array of
 * source ids.
 */
package mobi.oblevex.app.beans.json;

import java.util.List;

public class CreateCardHolderResponse {

    public String result;
    public String errorMessage;
    public int status;
    public String customer_id;

    public List<Source> sources;

    public static class Source {
        public String brand;
        /**
         * Held as an int, so a leading zero is not kept: the digits 0042 are stored as 42.
         */
        public int last4;
        public int exp_month;
        public int exp_year;
        public int[] source_id;
    }


}
