// Stands in for Realm Java (io.realm), in memory, for the JVM host: no native library, no
// annotation processor or bytecode transformer; model objects are kept as they are and read by
// reflection.
package io.realm;

import android.app.Application;
import android.content.Context;
import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Future;

/**
 * One open instance of the store of a configuration. Every instance of the same configuration sees
 * the same objects. Writes need a transaction; changes are seen by every query once made, and
 * listeners (asFlowable) hear of them after the commit.
 */
public class Realm {

    private static Context application;
    private static RealmConfiguration defaultConfiguration;

    final RealmStore store;
    /** Change notifications and async callbacks go to the Looper of the opening thread. */
    final Handler handler;
    private volatile boolean closed;

    private Realm(RealmStore store) {
        this.store = store;
        this.handler = RealmStore.handlerOfThisThread();
    }

    /**
     * Sets the default configuration to a plain one. A different Application than last time (a new
     * process, e.g. each Robolectric test) starts with empty stores; the same one keeps the data.
     */
    public static synchronized void init(Context context) {
        Context app = context instanceof Application ? context : context.getApplicationContext();
        if (app != application) {
            application = app;
            RealmStore.clearAll();
        }
        defaultConfiguration = new RealmConfiguration.Builder().build();
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        RealmConfiguration configuration;
        synchronized (Realm.class) {
            configuration = defaultConfiguration;
        }
        if (configuration == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        }
        return new Realm(RealmStore.of(configuration));
    }

    public void close() {
        closed = true;
    }

    public boolean isClosed() {
        return closed;
    }

    private void checkIfValid() {
        if (closed) {
            throw new IllegalStateException(
                    "This Realm instance has already been closed, making it unusable.");
        }
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        checkIfValid();
        return new RealmQuery<>(this, clazz);
    }

    // ---- writing (inside a transaction)

    /** A new stored object of a class that has no primary key. */
    public <E extends RealmObject> E createObject(Class<E> clazz) {
        if (RealmStore.primaryKey(clazz) != null) {
            throw new IllegalArgumentException("'" + clazz.getSimpleName()
                    + "' has a primary key, use 'createObject(Class<E>, Object)' instead.");
        }
        E object = RealmStore.newInstance(clazz);
        store.insert(object, null);
        return object;
    }

    /** A new stored object with the given primary key; throws if that key is already stored. */
    public <E extends RealmObject> E createObject(Class<E> clazz, Object primaryKeyValue) {
        if (RealmStore.primaryKey(clazz) == null) {
            throw new IllegalArgumentException("'" + clazz.getSimpleName()
                    + "' has no primary key defined, use 'createObject(Class<E>)' instead.");
        }
        E object = RealmStore.newInstance(clazz);
        store.insert(object, primaryKeyValue);
        return object;
    }

    /**
     * Stores a copy of the object and of the unmanaged objects in its lists, and returns the
     * copy; the given object stays unmanaged. @Ignore fields are not copied.
     */
    public <E extends RealmObject> E copyToRealm(E object) {
        store.checkInTransaction();
        return copy(object);
    }

    @SuppressWarnings("unchecked")
    private <E extends RealmObject> E copy(E object) {
        if (object.store == store && !object.deleted) {
            return object;
        }
        E copy = (E) RealmStore.newInstance(object.getClass());
        for (Field field : RealmStore.fields(object.getClass())) {
            Object value = RealmStore.get(field, object);
            if (value instanceof RealmList) {
                RealmList<Object> list = new RealmList<>();
                for (Object item : (RealmList<?>) value) {
                    list.add(item instanceof RealmObject ? copy((RealmObject) item) : item);
                }
                value = list;
            } else if (value instanceof RealmObject) {
                value = copy((RealmObject) value);
            }
            RealmStore.set(field, copy, value);
        }
        store.insert(copy, null);
        return copy;
    }

    /** Stores one object per element of a JSON array; keys are the field names. */
    public <E extends RealmObject> void createAllFromJson(Class<E> clazz, String json) {
        store.checkInTransaction();
        if (json == null) {
            return;
        }
        List<E> objects;
        try {
            objects = new Gson().fromJson(json, TypeToken.getParameterized(List.class, clazz).getType());
        } catch (JsonParseException e) {
            throw new IllegalArgumentException("Could not create JSON array from string", e);
        }
        if (objects != null) {
            for (E object : objects) {
                copy(object);
            }
        }
    }

    // ---- transactions

    /** Runs the transaction here and now; if it throws, every change it made is undone. */
    public void executeTransaction(Transaction transaction) {
        checkIfValid();
        store.write(() -> transaction.execute(this));
    }

    public RealmAsyncTask executeTransactionAsync(Transaction transaction) {
        return executeTransactionAsync(transaction, null, null);
    }

    public RealmAsyncTask executeTransactionAsync(Transaction transaction, Transaction.OnError onError) {
        return executeTransactionAsync(transaction, null, onError);
    }

    /**
     * Runs the transaction on the background writer thread (one at a time, in order), then posts
     * onSuccess, or onError with what the transaction threw (its changes undone), to the Looper
     * of the thread that opened this Realm.
     */
    public RealmAsyncTask executeTransactionAsync(Transaction transaction,
                                                  Transaction.OnSuccess onSuccess,
                                                  Transaction.OnError onError) {
        checkIfValid();
        AsyncTransaction task = new AsyncTransaction();
        task.future = RealmStore.WRITER.submit(() -> {
            Throwable failure = null;
            try {
                Realm background = new Realm(store);
                try {
                    store.write(() -> transaction.execute(background));
                } finally {
                    background.close();
                }
            } catch (Throwable e) {
                failure = e;
            }
            Throwable error = failure;
            handler.post(() -> {
                if (task.isCancelled()) {
                    return;
                }
                if (error == null) {
                    if (onSuccess != null) {
                        onSuccess.onSuccess();
                    }
                } else if (onError != null) {
                    onError.onError(error);
                }
            });
        });
        return task;
    }

    public interface Transaction {

        void execute(Realm realm);

        interface OnSuccess {
            void onSuccess();
        }

        interface OnError {
            void onError(Throwable error);
        }
    }

    private static final class AsyncTransaction implements RealmAsyncTask {
        volatile Future<?> future;
        private volatile boolean cancelled;

        @Override
        public void cancel() {
            cancelled = true;
            future.cancel(false);
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }
    }
}
