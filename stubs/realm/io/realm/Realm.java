// Part of an in-memory stand-in for Realm 0.8x, used because no package registry serves it.
package io.realm;

import android.content.Context;

import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.internal.ColumnInfo;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Table;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

/**
 * An in-memory Realm. The tables of a path live in a static store for the life of the process and
 * are shared by every Realm opened on that path; nothing is written to disk.
 */
public final class Realm {

    /**
     * Everything kept for one path.
     */
    private static final class Store {
        final Map<String, Table> tables = new ConcurrentHashMap<String, Table>();
        final ReentrantLock writeLock = new ReentrantLock();
        final Map<Class<?>, ColumnInfo> columnInfos = new HashMap<Class<?>, ColumnInfo>();

        void dropAll() {
            for (Table table : tables.values()) {
                table.detach();
            }
            tables.clear();
            columnInfos.clear();
        }
    }

    private static final Map<String, Store> STORES = new HashMap<String, Store>();

    private final RealmConfiguration configuration;
    private final Store store;

    private Realm(RealmConfiguration configuration, Store store) {
        this.configuration = configuration;
        this.store = store;
    }

    public static Realm getInstance(Context context) {
        return getInstance(new RealmConfiguration.Builder(context).build());
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        Store store;
        synchronized (STORES) {
            store = STORES.get(configuration.getPath());
            if (store == null) {
                store = new Store();
                STORES.put(configuration.getPath(), store);
            }
        }
        return new Realm(configuration, store);
    }

    /**
     * Takes the path's write lock; writes are not checked against it.
     */
    public void beginTransaction() {
        // Unlike Realm, which throws IllegalStateException for a write made outside a transaction,
        // this stub does not refuse such writes.
        store.writeLock.lock();
    }

    public void commitTransaction() {
        store.writeLock.unlock();
    }

    /**
     * Nothing to do: all Realms on a path share the same tables in memory, so every change is
     * already visible.
     */
    public void refresh() {
    }

    /**
     * Nothing to check: a stand-in Realm is never closed and not bound to a thread.
     */
    public void checkIfValid() {
    }

    public String getPath() {
        return configuration.getPath();
    }

    /**
     * Copies an unmanaged object (and its lists) into new rows through the proxy's copyOrUpdate;
     * an object already managed on this path is returned as is.
     */
    @SuppressWarnings("unchecked")
    public <E extends RealmObject> E copyToRealm(E object) {
        // A null object fails here with NullPointerException, unlike Realm, which throws
        // IllegalArgumentException for it.
        Class<? extends RealmObject> clazz = object.getClass();
        if (object instanceof RealmObjectProxy) {
            clazz = (Class<? extends RealmObject>) clazz.getSuperclass();
        }
        Method copyOrUpdate = method(proxyClass(clazz), "copyOrUpdate", Realm.class, clazz, boolean.class, Map.class);
        return (E) invoke(copyOrUpdate, this, object, false, new HashMap<RealmObject, RealmObjectProxy>());
    }

    public <E extends RealmObject> E createObject(Class<E> clazz) {
        long rowIndex = table(clazz).addEmptyRow();
        return get(clazz, rowIndex);
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        columnInfo(clazz);
        return new RealmQuery<E>(this, clazz);
    }

    /**
     * Returns the class's table as it is, creating an empty one when missing; unlike the other
     * methods this neither builds nor validates its columns.
     */
    public Table getTable(Class<? extends RealmObject> clazz) {
        return store.tables.computeIfAbsent("class_" + clazz.getSimpleName(), Table::new);
    }

    /**
     * The class's table, built and validated on first use.
     */
    Table table(Class<? extends RealmObject> clazz) {
        columnInfo(clazz);
        return getTable(clazz);
    }

    /**
     * Hands out a proxy bound to the given row of the class's table.
     */
    <E extends RealmObject> E get(Class<E> clazz, long rowIndex) {
        ColumnInfo columnInfo = columnInfo(clazz);
        E object;
        try {
            Constructor<?> constructor = proxyClass(clazz).getDeclaredConstructor(ColumnInfo.class);
            constructor.setAccessible(true);
            object = clazz.cast(constructor.newInstance(columnInfo));
        } catch (InvocationTargetException e) {
            throw unwrap(e);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create the proxy for " + clazz.getName(), e);
        }
        object.realm = this;
        object.row = getTable(clazz).getRow(rowIndex);
        return object;
    }

    /**
     * On a class's first use on this path, runs the proxy's initTable and validateTable and caches
     * the column info. A mismatch drops every table of the path and retries when the
     * configuration allows it, and is thrown otherwise.
     */
    private ColumnInfo columnInfo(Class<? extends RealmObject> clazz) {
        synchronized (store) {
            ColumnInfo columnInfo = store.columnInfos.get(clazz);
            if (columnInfo != null) {
                return columnInfo;
            }
            Class<?> proxyClass = proxyClass(clazz);
            try {
                columnInfo = initAndValidate(proxyClass);
            } catch (RealmMigrationNeededException e) {
                if (!configuration.shouldDeleteRealmIfMigrationNeeded()) {
                    throw e;
                }
                store.dropAll();
                columnInfo = initAndValidate(proxyClass);
            }
            store.columnInfos.put(clazz, columnInfo);
            return columnInfo;
        }
    }

    private ColumnInfo initAndValidate(Class<?> proxyClass) {
        ImplicitTransaction transaction = new ImplicitTransaction(getPath(), store.tables);
        invoke(method(proxyClass, "initTable", ImplicitTransaction.class), transaction);
        return (ColumnInfo) invoke(method(proxyClass, "validateTable", ImplicitTransaction.class), transaction);
    }

    private static Class<?> proxyClass(Class<? extends RealmObject> clazz) {
        String name = "io.realm." + clazz.getSimpleName() + "RealmProxy";
        try {
            return Class.forName(name, true, clazz.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(clazz.getName() + " is not part of the schema: " + name + " is missing", e);
        }
    }

    private static Method method(Class<?> type, String name, Class<?>... parameterTypes) {
        try {
            return type.getMethod(name, parameterTypes);
        } catch (NoSuchMethodException e) {
            throw new IllegalStateException(type.getName() + " has no static " + name, e);
        }
    }

    private static Object invoke(Method staticMethod, Object... args) {
        try {
            return staticMethod.invoke(null, args);
        } catch (InvocationTargetException e) {
            throw unwrap(e);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static RuntimeException unwrap(InvocationTargetException e) {
        Throwable cause = e.getCause();
        if (cause instanceof RuntimeException) {
            return (RuntimeException) cause;
        }
        if (cause instanceof Error) {
            throw (Error) cause;
        }
        return new IllegalStateException(cause);
    }
}
