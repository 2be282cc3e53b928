/*
 * Holds a referral check's status, message, value off and consumed and remaining credit, and reads
 * the status code as one of three consumption states.
 */
package mobi.oblevex.app.beans.json;

public class ValidateReferralCodeResponse {

    public int status;
    public String message;
    public double value_off;
    public int consumed_credit;
    public int remained_credit;

    /**
     * Status 200 marks full consumption; 210 and 220 below are the other two states.
     */
    public boolean isFullyConsumed() {
        return status == 200;
    }

    public boolean isPartiallyConsumed() {
        return status == 210;
    }

    public boolean isNotConsumed() {
        return status == 220;
    }

    /**
     * Success is any of the three codes 200, 210 or 220; any other status, such as 400, makes all
     * four checks return false.
     */
    public boolean isSuccess() {
        return isFullyConsumed() || isPartiallyConsumed() || isNotConsumed();
    }
}
