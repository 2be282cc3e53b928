// Stands in for Realm Java (io.realm), in memory, for the JVM host: the data behind one
// configuration, shared by every Realm instance of the process.
package io.realm;

import android.os.Handler;
import android.os.Looper;

import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Objects are kept by reference, so a stored object is the managed object every query returns.
 * A write transaction holds the write lock; it records the field values of all stored objects at
 * its start, puts them back if it fails, and compares them at commit to tell which classes
 * changed, whose listeners are then notified.
 */
final class RealmStore {

    /** Async transactions run here, one at a time. */
    static final ExecutorService WRITER = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "realm-async-transaction");
        thread.setDaemon(true);
        return thread;
    });

    private static final Map<String, RealmStore> STORES = new HashMap<>();
    private static final Map<Class<?>, List<Field>> FIELDS = new ConcurrentHashMap<>();

    private final Map<Class<?>, List<RealmObject>> tables = new LinkedHashMap<>();
    private final ReentrantLock writeLock = new ReentrantLock();
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    /** Bumped on every change, so that live results know when to query again. */
    private volatile long modCount;

    static synchronized RealmStore of(RealmConfiguration configuration) {
        return STORES.computeIfAbsent(configuration.name, name -> new RealmStore());
    }

    /** Forgets every store: instances opened afterwards start empty. */
    static synchronized void clearAll() {
        STORES.clear();
    }

    long modCount() {
        return modCount;
    }

    // ---- transactions

    boolean isInTransaction() {
        return writeLock.isHeldByCurrentThread();
    }

    void checkInTransaction() {
        if (!isInTransaction()) {
            throw new IllegalStateException(
                    "Changing Realm data can only be done from inside a transaction.");
        }
    }

    void write(Runnable body) {
        if (isInTransaction()) {
            throw new IllegalStateException("The Realm is already in a write transaction.");
        }
        writeLock.lock();
        try {
            Map<Class<?>, List<RealmObject>> tablesBefore = copyTables();
            Map<RealmObject, Object[]> valuesBefore = values(tablesBefore);
            try {
                body.run();
            } catch (Throwable error) {
                rollBack(tablesBefore, valuesBefore);
                throw error;
            }
            Set<Class<?>> changed = changedClasses(tablesBefore, valuesBefore);
            modCount++;
            for (Listener listener : listeners) {
                // Listeners are matched by class alone, so a listener added through an object's
                // asFlowable also fires when another object of its class changed, unlike Realm,
                // which notifies an object's listeners only for changes to that object.
                if (changed.contains(listener.clazz)) {
                    listener.handler.post(listener.action);
                }
            }
        } finally {
            writeLock.unlock();
        }
    }

    private synchronized Map<Class<?>, List<RealmObject>> copyTables() {
        Map<Class<?>, List<RealmObject>> copy = new LinkedHashMap<>();
        for (Map.Entry<Class<?>, List<RealmObject>> entry : tables.entrySet()) {
            copy.put(entry.getKey(), new ArrayList<>(entry.getValue()));
        }
        return copy;
    }

    /** The persisted field values of every object; a list field as {list, copy of its items}. */
    private static Map<RealmObject, Object[]> values(Map<Class<?>, List<RealmObject>> tables) {
        Map<RealmObject, Object[]> values = new IdentityHashMap<>();
        for (List<RealmObject> table : tables.values()) {
            for (RealmObject object : table) {
                List<Field> fields = fields(object.getClass());
                Object[] row = new Object[fields.size()];
                for (int i = 0; i < row.length; i++) {
                    Object value = get(fields.get(i), object);
                    row[i] = value instanceof List
                            ? new Object[]{value, new ArrayList<>((List<?>) value)} : value;
                }
                values.put(object, row);
            }
        }
        return values;
    }

    @SuppressWarnings("unchecked")
    private synchronized void rollBack(Map<Class<?>, List<RealmObject>> tablesBefore,
                                       Map<RealmObject, Object[]> valuesBefore) {
        for (List<RealmObject> table : tables.values()) {
            for (RealmObject object : table) {
                if (!valuesBefore.containsKey(object)) {
                    object.deleted = true;
                }
            }
        }
        tables.clear();
        tables.putAll(tablesBefore);
        for (Map.Entry<RealmObject, Object[]> entry : valuesBefore.entrySet()) {
            RealmObject object = entry.getKey();
            List<Field> fields = fields(object.getClass());
            for (int i = 0; i < fields.size(); i++) {
                Object value = entry.getValue()[i];
                if (value instanceof Object[]) {
                    List<Object> list = (List<Object>) ((Object[]) value)[0];
                    list.clear();
                    list.addAll((List<Object>) ((Object[]) value)[1]);
                    value = list;
                }
                set(fields.get(i), object, value);
            }
            object.deleted = false;
        }
        modCount++;
    }

    private synchronized Set<Class<?>> changedClasses(Map<Class<?>, List<RealmObject>> tablesBefore,
                                                      Map<RealmObject, Object[]> valuesBefore) {
        Set<Class<?>> changed = new HashSet<>();
        Set<Class<?>> classes = new HashSet<>(tables.keySet());
        classes.addAll(tablesBefore.keySet());
        for (Class<?> clazz : classes) {
            if (!Objects.equals(tables.get(clazz), tablesBefore.get(clazz))) {
                changed.add(clazz);
            }
        }
        Map<RealmObject, Object[]> valuesNow = values(tables);
        for (Map.Entry<RealmObject, Object[]> entry : valuesBefore.entrySet()) {
            Object[] now = valuesNow.get(entry.getKey());
            if (now != null && !sameValues(entry.getValue(), now)) {
                changed.add(entry.getKey().getClass());
            }
        }
        return changed;
    }

    private static boolean sameValues(Object[] before, Object[] now) {
        for (int i = 0; i < before.length; i++) {
            if (before[i] instanceof Object[] && now[i] instanceof Object[]) {
                Object[] listBefore = (Object[]) before[i];
                Object[] listNow = (Object[]) now[i];
                if (listBefore[0] != listNow[0] || !listBefore[1].equals(listNow[1])) {
                    return false;
                }
            } else if (!Objects.equals(before[i], now[i])) {
                return false;
            }
        }
        return true;
    }

    // ---- objects

    @SuppressWarnings("unchecked")
    synchronized <E extends RealmObject> List<E> findAll(Class<E> clazz) {
        List<RealmObject> table = tables.get(clazz);
        return table == null ? new ArrayList<>() : new ArrayList<>((List<E>) table);
    }

    /** Stores a new object, first setting its primary key if it has one. */
    synchronized void insert(RealmObject object, Object primaryKeyValue) {
        checkInTransaction();
        Field key = primaryKey(object.getClass());
        if (key != null) {
            if (primaryKeyValue != null) {
                set(key, object, primaryKeyValue);
            }
            Object value = normalize(get(key, object));
            for (RealmObject other : findAll(object.getClass())) {
                if (Objects.equals(normalize(get(key, other)), value)) {
                    // This stub throws IllegalArgumentException for a duplicate primary key, where
                    // Realm throws its RealmPrimaryKeyConstraintException with this same message.
                    throw new IllegalArgumentException("Primary key value already exists: " + value
                            + " .");
                }
            }
        }
        for (Field field : fields(object.getClass())) {
            if (RealmList.class.isAssignableFrom(field.getType()) && get(field, object) == null) {
                set(field, object, new RealmList<>());
            }
        }
        object.store = this;
        tables.computeIfAbsent(object.getClass(), clazz -> new ArrayList<>()).add(object);
        modCount++;
    }

    /** Removes the object from its table and from every list and field that links to it. */
    synchronized void delete(RealmObject object) {
        checkInTransaction();
        if (object.store != this || object.deleted) {
            throw new IllegalStateException(
                    "Object is no longer valid to operate on. Was it deleted by another thread?");
        }
        tables.get(object.getClass()).removeIf(item -> item == object);
        for (List<RealmObject> table : tables.values()) {
            for (RealmObject other : table) {
                for (Field field : fields(other.getClass())) {
                    Object value = get(field, other);
                    if (value instanceof List) {
                        ((List<?>) value).removeIf(item -> item == object);
                    } else if (value == object) {
                        set(field, other, null);
                    }
                }
            }
        }
        object.deleted = true;
        modCount++;
    }

    // ---- change listeners

    /** Runs action on the handler's thread after each commit that changed clazz. */
    Runnable addListener(Class<?> clazz, Handler handler, Runnable action) {
        Listener listener = new Listener(clazz, handler, action);
        listeners.add(listener);
        return () -> listeners.remove(listener);
    }

    static Handler handlerOfThisThread() {
        Looper looper = Looper.myLooper();
        // On a thread with no Looper this falls back to the main Looper, while Realm throws
        // IllegalStateException when a change listener is added on such a thread.
        return new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    private static final class Listener {
        final Class<?> clazz;
        final Handler handler;
        final Runnable action;

        Listener(Class<?> clazz, Handler handler, Runnable action) {
            this.clazz = clazz;
            this.handler = handler;
            this.action = action;
        }
    }

    // ---- reflection on model classes

    /** The persisted fields: declared below RealmObject, neither static, transient nor @Ignore. */
    static List<Field> fields(Class<?> clazz) {
        return FIELDS.computeIfAbsent(clazz, c -> {
            List<Field> fields = new ArrayList<>();
            for (Class<?> k = c; k != null && k != RealmObject.class; k = k.getSuperclass()) {
                for (Field field : k.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers)
                            && !field.isAnnotationPresent(Ignore.class)) {
                        field.setAccessible(true);
                        fields.add(field);
                    }
                }
            }
            return fields;
        });
    }

    static Field field(Class<?> clazz, String name) {
        for (Field field : fields(clazz)) {
            if (field.getName().equals(name)) {
                return field;
            }
        }
        throw new IllegalArgumentException("Invalid query: field '" + name + "' not found in class '"
                + clazz.getSimpleName() + "'.");
    }

    static Field primaryKey(Class<?> clazz) {
        for (Field field : fields(clazz)) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                return field;
            }
        }
        return null;
    }

    static <E> E newInstance(Class<E> clazz) {
        try {
            java.lang.reflect.Constructor<E> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Could not create an instance of " + clazz.getName(), e);
        }
    }

    /** Whole numbers compare as long, so an int argument matches a long field. */
    static Object normalize(Object value) {
        return value instanceof Integer || value instanceof Short || value instanceof Byte
                ? Long.valueOf(((Number) value).longValue()) : value;
    }

    static Object get(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static void set(Field field, Object object, Object value) {
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
