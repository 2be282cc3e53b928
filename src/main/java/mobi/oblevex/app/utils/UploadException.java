/*
 * Checked exception wrapping another exception as its cause, constructible only within this
 * package.
 */
package mobi.oblevex.app.utils;

public class UploadException extends Exception {

    UploadException(Exception cause) {
        super(cause);
    }
}
