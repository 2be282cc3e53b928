// Stands in for Realm Java (io.realm), in memory, for the JVM host. The in-memory store always
// starts empty at the configured schema version, so no migration is ever run.
package io.realm;

public interface RealmMigration {

    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
