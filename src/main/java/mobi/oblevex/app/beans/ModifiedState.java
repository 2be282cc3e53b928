/*
 * Edit markers that ImageReplica uses for its status and source fields; UNMODIFIED is the default
 * there.
 */
package mobi.oblevex.app.beans;

public enum ModifiedState {
    MODIFIED,
    UNMODIFIED,
    REPLACED
}
