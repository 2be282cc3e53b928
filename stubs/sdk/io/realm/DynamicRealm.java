// Stands in for Realm Java (io.realm), in memory, for the JVM host. Only handed to a
// RealmMigration, which the in-memory store never runs (it has no older schema to migrate).
package io.realm;

public class DynamicRealm {

    private final RealmSchema schema = new RealmSchema();

    DynamicRealm() {
    }

    public RealmSchema getSchema() {
        return schema;
    }
}
