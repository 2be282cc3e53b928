// Stands in for Realm Java (io.realm), in memory, for the JVM host.
package io.realm;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The live result of a query: it runs the query again when the store has changed since it last
 * looked. Iterators walk a snapshot, so deleting while iterating is safe.
 */
public class RealmResults<E extends RealmObject> extends AbstractList<E> {

    private final Realm realm;
    private final RealmQuery<E> query;
    private List<E> items;
    private long seenModCount;

    RealmResults(Realm realm, RealmQuery<E> query) {
        this.realm = realm;
        this.query = query;
    }

    private synchronized List<E> items() {
        long modCount = realm.store.modCount();
        if (items == null || modCount != seenModCount) {
            seenModCount = modCount;
            items = query.evaluate();
        }
        return items;
    }

    @Override
    public E get(int location) {
        return items().get(location);
    }

    @Override
    public int size() {
        return items().size();
    }

    @Override
    public Iterator<E> iterator() {
        return new ArrayList<>(items()).iterator();
    }

    /** Always true: the in-memory query has no loading phase. */
    public boolean isLoaded() {
        return true;
    }

    public boolean isValid() {
        return !realm.isClosed();
    }

    /** Deletes every object in these results; true if there was any. */
    public boolean deleteAllFromRealm() {
        List<E> toDelete = new ArrayList<>(items());
        for (E object : toDelete) {
            object.deleteFromRealm();
        }
        return !toDelete.isEmpty();
    }

    /**
     * Emits these results on subscription and again, on the Looper of the thread that opened the
     * Realm, after every commit that changed an object of the queried class.
     */
    public Flowable<RealmResults<E>> asFlowable() {
        RealmStore store = realm.store;
        return Flowable.create(emitter -> {
            Runnable remove = store.addListener(query.getModelClass(), realm.handler, () -> {
                if (!emitter.isCancelled()) {
                    emitter.onNext(this);
                }
            });
            emitter.setCancellable(remove::run);
            emitter.onNext(this);
        }, BackpressureStrategy.LATEST);
    }
}
