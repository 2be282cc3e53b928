// Stands in for Realm Java (io.realm), in memory, for the JVM host.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/** A query on one model class: field equalities, read by reflection on the declared fields. */
public class RealmQuery<E extends RealmObject> {

    private final Realm realm;
    private final Class<E> clazz;
    private final List<Field> fields = new ArrayList<>();
    private final List<Object> values = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return where(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Long value) {
        return where(fieldName, value);
    }

    private RealmQuery<E> where(String fieldName, Object value) {
        fields.add(RealmStore.field(clazz, fieldName));
        values.add(RealmStore.normalize(value));
        return this;
    }

    /** A live result list: it follows every later change of the store. */
    public RealmResults<E> findAll() {
        return new RealmResults<>(realm, this);
    }

    /** Same as findAll: the in-memory query is loaded at once. */
    public RealmResults<E> findAllAsync() {
        return findAll();
    }

    public E findFirst() {
        List<E> found = evaluate();
        return found.isEmpty() ? null : found.get(0);
    }

    Class<E> getModelClass() {
        return clazz;
    }

    /** The matching objects, in insertion order. */
    List<E> evaluate() {
        List<E> found = new ArrayList<>();
        for (E object : realm.store.findAll(clazz)) {
            if (matches(object)) {
                found.add(object);
            }
        }
        return found;
    }

    private boolean matches(E object) {
        for (int i = 0; i < fields.size(); i++) {
            Object value = RealmStore.normalize(RealmStore.get(fields.get(i), object));
            if (!Objects.equals(value, values.get(i))) {
                return false;
            }
        }
        return true;
    }
}
