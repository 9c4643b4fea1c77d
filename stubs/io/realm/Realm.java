// Stand-in for Realm's io.realm.Realm: one process-wide, in-memory object store. Objects are kept
// as they are (no copies) and queried through RealmQuery; there is no persistence.
package io.realm;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

public class Realm {
    private static final Realm DEFAULT = new Realm();

    /** Stored objects in insertion order, which is also the order of unsorted results. */
    private final List<RealmObject> objects = new ArrayList<>();
    private final Set<Object> stored = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
    private final List<WeakReference<RealmResults<?>>> live = new ArrayList<>();
    private boolean inTransaction;
    /** The thread that called init; queries from any other thread throw, as Realm's do. */
    private Thread owner;

    private Realm() {
    }

    /** Empties the default store and forgets all live results; the instance itself stays the same. */
    public static void init(Context context) {
        synchronized (DEFAULT) {
            DEFAULT.objects.clear();
            DEFAULT.stored.clear();
            DEFAULT.live.clear();
            DEFAULT.inTransaction = false;
            DEFAULT.owner = Thread.currentThread();
        }
    }

    public static Realm getDefaultInstance() {
        return DEFAULT;
    }

    public synchronized void beginTransaction() {
        if (inTransaction) {
            throw new IllegalStateException("The Realm is already in a write transaction.");
        }
        inTransaction = true;
    }

    /**
     * Also stores objects that became reachable from stored ones during the transaction, re-runs
     * every live result, then calls the listeners on this thread, outside the store's lock.
     */
    public void commitTransaction() {
        List<RealmResults<?>> changed = new ArrayList<>();
        synchronized (this) {
            if (!inTransaction) {
                throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
            }
            inTransaction = false;
            sweep(0);
            for (Iterator<WeakReference<RealmResults<?>>> it = live.iterator(); it.hasNext(); ) {
                RealmResults<?> results = it.next().get();
                if (results == null) {
                    it.remove();
                } else {
                    results.refresh();
                    if (results.hasListeners()) {
                        changed.add(results);
                    }
                }
            }
        }
        for (RealmResults<?> results : changed) {
            results.notifyListeners();
        }
    }

    /** Stores the object itself, and every RealmObject reachable through its fields and lists. */
    public synchronized <E extends RealmObject> E copyToRealm(E object) {
        if (!inTransaction) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
        int from = objects.size();
        add(object);
        link(object);
        sweep(from);
        return object;
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        if (clazz == null) {
            throw new IllegalArgumentException("A class is required");
        }
        if (owner != null && Thread.currentThread() != owner) {
            throw new IllegalStateException("This Realm is used only on the thread that opened it.");
        }
        return new RealmQuery<>(this, clazz);
    }

    synchronized <E> List<E> run(Class<E> clazz, Predicate<Object> condition, Comparator<Object> order) {
        List<E> rows = new ArrayList<>();
        for (RealmObject object : objects) {
            if (clazz.isInstance(object) && condition.test(object)) {
                rows.add(clazz.cast(object));
            }
        }
        if (order != null) {
            rows.sort(order);
        }
        return rows;
    }

    synchronized <E> RealmResults<E> track(RealmResults<E> results) {
        results.refresh();
        live.add(new WeakReference<RealmResults<?>>(results));
        return results;
    }

    private void add(Object value) {
        if (value instanceof RealmObject && stored.add(value)) {
            objects.add((RealmObject) value);
        }
    }

    private void link(RealmObject object) {
        for (String name : RealmQuery.fields(object.getClass()).keySet()) {
            Object value = RealmQuery.read(object, name);
            if (value instanceof Collection) {
                for (Object element : ((Collection<?>) value).toArray()) {
                    add(element);
                }
            } else {
                add(value);
            }
        }
    }

    private void sweep(int from) {
        for (int i = from; i < objects.size(); i++) {
            link(objects.get(i));
        }
    }
}
