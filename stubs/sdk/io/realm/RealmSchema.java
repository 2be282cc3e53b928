// Stands in for Realm Java (io.realm), in memory, for the JVM host: the stored schema seen by a
// migration, by class name.
package io.realm;

import java.util.HashMap;
import java.util.Map;

public class RealmSchema {

    private final Map<String, RealmObjectSchema> classes = new HashMap<>();

    RealmSchema() {
    }

    /** The schema of the stored class, or null if no such class is stored. */
    public RealmObjectSchema get(String className) {
        return classes.get(className);
    }
}
