package mobi.oblevex.app.beans.json;

public class StripeChargeResponse {
    /**
     * Carries no amounts, unlike ChargeResponse, only the result and error fields.
     */
    public String result;
    public String errorMessage;
    public String errorCode;
}
