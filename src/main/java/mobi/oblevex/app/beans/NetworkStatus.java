/*
 * Network status with an optional message. LOADED, LOADING and EMPTY are shared instances with a
 * null message, while error builds a new FAILED instance that carries its message.
 */
package mobi.oblevex.app.beans;

public class NetworkStatus {

    public Status status;
    public String msg;

    private NetworkStatus(Status status, String msg) {
        this.status = status;
        this.msg = msg;
    }

    public final static NetworkStatus LOADED = new NetworkStatus(Status.SUCCESS, null);
    public final static NetworkStatus LOADING = new NetworkStatus(Status.RUNNING, null);
    public final static NetworkStatus EMPTY = new NetworkStatus(Status.EMPTY, null);

    public static NetworkStatus error(String msg) {
        return new NetworkStatus(Status.FAILED, msg);
    }
}
