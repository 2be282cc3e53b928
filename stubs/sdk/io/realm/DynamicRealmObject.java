// Stands in for Realm Java (io.realm), in memory, for the JVM host: one stored object as a
// migration sees it, its values by field name.
package io.realm;

import java.util.HashMap;
import java.util.Map;

public class DynamicRealmObject {

    final Map<String, Object> values = new HashMap<>();

    DynamicRealmObject() {
    }

    public long getLong(String fieldName) {
        Object value = values.get(fieldName);
        if (!(value instanceof Number)) {
            throw new IllegalArgumentException("Field '" + fieldName + "' is not a number: " + value);
        }
        return ((Number) value).longValue();
    }

    public void setString(String fieldName, String value) {
        values.put(fieldName, value);
    }
}
