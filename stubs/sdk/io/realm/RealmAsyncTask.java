// Stands in for Realm Java (io.realm), in memory, for the JVM host.
package io.realm;

/** Handle on a transaction started by Realm.executeTransactionAsync. */
public interface RealmAsyncTask {

    /** The transaction does not run if it has not started; its callbacks are not called. */
    void cancel();

    boolean isCancelled();
}
