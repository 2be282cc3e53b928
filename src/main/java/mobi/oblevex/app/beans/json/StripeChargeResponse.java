package mobi.oblevex.app.beans.json;

public class StripeChargeResponse {
    /**
     * Carries no amounts, unlike ChargeResponse, only the result, error fields and customer id.
     */
    public String result;
    public String errorMessage;
    public String errorCode;
    public String customer_id;
}
