/*
 * Carries a Google auth failure in one of two fields: a recoverable UserRecoverableAuthException
 * or a general Exception. Each constructor sets one field and leaves the other null. Overload
 * choice follows the argument's declared type, so a recoverable exception held in an Exception
 * variable lands in errorFatal.
 */
package mobi.oblevex.app.beans;

import com.google.android.gms.auth.UserRecoverableAuthException;

public class GoogleErrorContainer {

    public UserRecoverableAuthException errorRecover;
    public Exception errorFatal;

    public GoogleErrorContainer(UserRecoverableAuthException errorRecover) {
        this.errorRecover = errorRecover;
    }

    public GoogleErrorContainer(Exception errorFatal) {
        this.errorFatal = errorFatal;
    }


}
