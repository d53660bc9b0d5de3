/*
 * Stand-in for the Realm 1 database API (not served here; the served Realm needs Android-only native
 * code). An in-memory store, shared by every instance of one configuration within the process.
 */
package io.realm;

import android.os.Handler;
import android.os.Looper;

import io.realm.annotations.PrimaryKey;
import io.realm.exceptions.RealmException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class Realm {
    private static final Map<String, Store> STORES = new HashMap<>();

    /** The objects of one configuration, by class, then by primary key. */
    static class Store {
        final Map<Class<?>, LinkedHashMap<Object, RealmObject>> tables = new HashMap<>();
        final List<Realm> instances = new CopyOnWriteArrayList<>();

        synchronized LinkedHashMap<Object, RealmObject> table(Class<?> cls) {
            LinkedHashMap<Object, RealmObject> table = tables.get(cls);
            if (table == null) {
                table = new LinkedHashMap<>();
                tables.put(cls, table);
            }
            return table;
        }
    }

    public interface Transaction {
        void execute(Realm realm);
    }

    private final RealmConfiguration mConfig;
    private final Store mStore;
    private final Handler mHandler;
    private final List<RealmChangeListener<Realm>> mListeners = new CopyOnWriteArrayList<>();
    private boolean mClosed;

    private Realm(RealmConfiguration config, Store store) {
        mConfig = config;
        mStore = store;
        Looper looper = Looper.myLooper();
        mHandler = looper != null ? new Handler(looper) : null;
    }

    public static Realm getInstance(RealmConfiguration config) {
        Store store;
        synchronized (STORES) {
            store = STORES.get(config.getName());
            if (store == null) {
                store = new Store();
                STORES.put(config.getName(), store);
            }
        }
        Realm realm = new Realm(config, store);
        store.instances.add(realm);
        return realm;
    }

    /**
     * Drops the store even while instances are still open, whereas Realm throws
     * IllegalStateException in that case.
     */
    public static boolean deleteRealm(RealmConfiguration config) {
        synchronized (STORES) {
            return STORES.remove(config.getName()) != null;
        }
    }

    /**
     * Only checks that the instance is open; Realm takes its write lock here, so writes in this
     * stub are not serialised.
     */
    public void beginTransaction() {
        checkOpen();
    }

    /** Ends a write: every open instance of this store hears of it on its own thread. */
    public void commitTransaction() {
        checkOpen();
        for (final Realm realm : mStore.instances) {
            if (realm.mHandler != null && !realm.mListeners.isEmpty()) {
                realm.mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!realm.mClosed) {
                            for (RealmChangeListener<Realm> listener : realm.mListeners) {
                                listener.onChange(realm);
                            }
                        }
                    }
                });
            }
        }
    }

    /** Runs the transaction on another thread, with its own instance. */
    public void executeTransactionAsync(final Transaction transaction) {
        // No callbacks and no rollback: an exception in execute ends the thread without a commit
        // or a close.
        checkOpen();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Realm realm = Realm.getInstance(mConfig);
                realm.beginTransaction();
                transaction.execute(realm);
                realm.commitTransaction();
                realm.close();
            }
        }).start();
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> cls) {
        checkOpen();
        return new RealmQuery<>(this, cls);
    }

    /** Stores a copy of the object, replacing the one with the same primary key. */
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        // Writes at once with no open transaction needed, while Realm throws IllegalStateException
        // outside one. The copy is shallow, so referenced objects and lists stay shared with the
        // argument.
        checkOpen();
        E copy = copyOf(object);
        LinkedHashMap<Object, RealmObject> table = mStore.table(object.getClass());
        synchronized (mStore) {
            table.put(primaryKeyOf(copy), copy);
        }
        copy.mRealmStore = mStore;
        return copy;
    }

    public <E extends RealmObject> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        List<E> ret = new ArrayList<>();
        for (E object : objects) {
            ret.add(copyToRealmOrUpdate(object));
        }
        return ret;
    }

    public void addChangeListener(RealmChangeListener<Realm> listener) {
        mListeners.add(listener);
    }

    public void removeAllChangeListeners() {
        mListeners.clear();
    }

    public void close() {
        mClosed = true;
        mListeners.clear();
        mStore.instances.remove(this);
    }

    public boolean isClosed() {
        return mClosed;
    }

    @SuppressWarnings("unchecked")
    <E extends RealmObject> List<E> all(Class<E> cls) {
        synchronized (mStore) {
            return new ArrayList<>((java.util.Collection<E>) mStore.table(cls).values());
        }
    }

    static void remove(Object store, RealmObject object) {
        Store s = (Store) store;
        synchronized (s) {
            s.table(object.getClass()).values().remove(object);
        }
    }

    /**
     * Checks only that the instance is open; Realm also throws when an instance is used from a
     * thread other than its own.
     */
    private void checkOpen() {
        if (mClosed) {
            throw new IllegalStateException("This Realm instance has already been closed");
        }
    }

    @SuppressWarnings("unchecked")
    private static <E extends RealmObject> E copyOf(E object) {
        try {
            E copy = (E) object.getClass().getDeclaredConstructor().newInstance();
            for (Field field : fields(object.getClass())) {
                field.set(copy, field.get(object));
            }
            return copy;
        } catch (ReflectiveOperationException e) {
            throw new RealmException("Cannot copy " + object.getClass().getName() + ": " + e);
        }
    }

    private static Object primaryKeyOf(RealmObject object) {
        try {
            for (Field field : fields(object.getClass())) {
                if (field.isAnnotationPresent(PrimaryKey.class)) {
                    Object key = field.get(object);
                    if (key == null) {
                        throw new RealmException("Primary key " + field.getName() + " is null");
                    }
                    return key;
                }
            }
        } catch (IllegalAccessException e) {
            throw new RealmException(e.toString());
        }
        throw new RealmException(object.getClass().getName() + " has no primary key");
    }

    /** The model's own fields, up to RealmObject. */
    static List<Field> fields(Class<?> cls) {
        List<Field> ret = new ArrayList<>();
        for (Class<?> c = cls; c != null && c != RealmObject.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    ret.add(field);
                }
            }
        }
        return ret;
    }

    static Object valueOf(RealmObject object, String fieldName) {
        for (Field field : fields(object.getClass())) {
            if (field.getName().equals(fieldName)) {
                try {
                    return field.get(object);
                } catch (IllegalAccessException e) {
                    throw new RealmException(e.toString());
                }
            }
        }
        throw new IllegalArgumentException("Field not found: " + fieldName);
    }
}
