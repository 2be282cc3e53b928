/*
 * Plain holder for a charge reply: result text, int status, discount and charge amounts as ints,
 * and error message and code.
 */
package mobi.oblevex.app.beans.json;

public class ChargeResponse {
    public String result;
    public int status;
    public int discount_amount;
    public int charge_amount;
    public String errorMessage;
    public String errorCode;
}
