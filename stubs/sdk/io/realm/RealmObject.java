// Stands in for Realm Java (io.realm), in memory, for the JVM host.
package io.realm;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;

/**
 * Base class of the model classes. An object becomes managed when the store keeps it (createObject,
 * copyToRealm); the same instance is then returned by every query.
 */
public abstract class RealmObject {

    /** The store that keeps this object, or null while it is unmanaged. */
    transient RealmStore store;
    /** Set when the object is deleted, or created by a transaction that was rolled back. */
    transient boolean deleted;

    /** Removes this object from the store and from every list that holds it. */
    public final void deleteFromRealm() {
        if (store == null) {
            throw new IllegalArgumentException(
                    "Object not managed by Realm, so it cannot be removed.");
        }
        store.delete(this);
    }

    /** False once the object was deleted; an unmanaged object is valid. */
    public final boolean isValid() {
        return !deleted;
    }

    /**
     * Emits this object on subscription and again, on this thread's Looper (else the main one),
     * after every commit that changed an object of its class.
     */
    @SuppressWarnings("unchecked")
    public final <E extends RealmObject> Flowable<E> asFlowable() {
        if (store == null) {
            throw new IllegalArgumentException("Not possible to observe an unmanaged object.");
        }
        E self = (E) this;
        RealmStore observed = store;
        android.os.Handler handler = RealmStore.handlerOfThisThread();
        return Flowable.create(emitter -> {
            Runnable remove = observed.addListener(getClass(), handler, () -> {
                if (!emitter.isCancelled()) {
                    emitter.onNext(self);
                }
            });
            emitter.setCancellable(remove::run);
            emitter.onNext(self);
        }, BackpressureStrategy.LATEST);
    }
}
