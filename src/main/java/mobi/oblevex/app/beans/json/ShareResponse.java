/*
 * Holds a share reply's status, message, int balance and expiration date string.
 */
package mobi.oblevex.app.beans.json;

public class ShareResponse {

    public int status;
    public String message;
    public int balance;
    public String expiration_date;

    /**
     * Success means exactly status 200; any other code, including 201, counts as failure.
     */
    public boolean isSuccess() {
        return status == 200;
    }
}
