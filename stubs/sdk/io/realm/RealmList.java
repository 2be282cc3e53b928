// Stands in for Realm Java (io.realm), in memory, for the JVM host.
package io.realm;

import java.util.ArrayList;

/**
 * A list field of a model class. The store keeps the objects themselves, so the list of a stored
 * object is the live list every query sees; deleted objects are removed from it.
 */
public class RealmList<E> extends ArrayList<E> {

    public RealmList() {
    }
}
