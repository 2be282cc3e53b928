/*
 * Four named states: running, success, failure and empty.
 */
package mobi.oblevex.app.beans;

public enum  Status {
    RUNNING, SUCCESS, FAILED, EMPTY
}
