// Stand-in for Realm: an in-memory object store per model class, keyed by @PrimaryKey (nothing outlives the process).
package io.realm;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Realm {

    private static final Map<String, Realm> sRealms = new HashMap<>();

    private final Map<Class<?>, LinkedHashMap<Object, RealmObject>> mTables = new HashMap<>();
    private long mSchemaVersion;
    private boolean mInTransaction = false;

    private Realm(long schemaVersion) {
        mSchemaVersion = schemaVersion;
    }

    /**
     * One store per configuration name. Opening it again with a higher schema version runs the
     * configuration's migration.
     */
    public static synchronized Realm getInstance(RealmConfiguration configuration) {
        // One shared object per configuration name serves every thread and never needs closing,
        // whereas Realm gives each thread its own counted instance that must be closed.
        long version = configuration.getSchemaVersion();
        Realm realm = sRealms.get(configuration.getName());
        if (realm == null) {
            realm = new Realm(version);
            sRealms.put(configuration.getName(), realm);
        } else if (realm.mSchemaVersion < version) {
            if (configuration.getMigration() == null) {
                // Realm throws RealmMigrationNeededException here, not IllegalStateException.
                throw new IllegalStateException("Schema version changed from " + realm.mSchemaVersion + " to " + version + " but no migration was provided");
            }
            // The migration gets an empty DynamicRealm that cannot reach the stored objects,
            // unlike Realm, whose DynamicRealm lets it read and change schema and data.
            configuration.getMigration().migrate(new DynamicRealm(), realm.mSchemaVersion, version);
            realm.mSchemaVersion = version;
        } else if (realm.mSchemaVersion > version) {
            throw new IllegalArgumentException("Provided schema version " + version + " is less than last set version " + realm.mSchemaVersion + ".");
        }
        return realm;
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    public void beginTransaction() {
        if (mInTransaction) {
            throw new IllegalStateException("The Realm is already in a write transaction.");
        }
        mInTransaction = true;
    }

    public void commitTransaction() {
        checkInTransaction();
        // Commit only clears the flag: writes already went straight into the tables and nothing is
        // saved, where Realm writes the transaction to its file.
        mInTransaction = false;
    }

    /**
     * Stores the object itself and returns it. Storing a second object with a key already in use
     * fails.
     */
    public <E extends RealmObject> E copyToRealm(E object) {
        checkInTransaction();
        Object key = getPrimaryKey(object);
        RealmObject existing = getTable(object.getClass()).get(key);
        if (existing == object) {
            return object;
        }
        if (existing != null) {
            throw new IllegalArgumentException("Value already exists: " + key);
        }
        // The argument itself becomes the stored object, unlike Realm, which returns a new managed
        // copy and leaves the argument unmanaged.
        store(key, object);
        return object;
    }

    /**
     * Stores the object, or copies its fields into the stored object with the same primary key
     * and returns that one.
     */
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        checkInTransaction();
        Field keyField = getPrimaryKeyField(object.getClass());
        if (keyField == null) {
            throw new IllegalArgumentException("A RealmObject with no @PrimaryKey cannot be updated: " + object.getClass());
        }
        Object key = getValue(keyField, object);
        RealmObject existing = getTable(object.getClass()).get(key);
        if (existing == null) {
            store(key, object);
            return object;
        }
        if (existing != object) {
            copyFields(object, existing);
        }
        @SuppressWarnings("unchecked")
        E stored = (E) existing;
        return stored;
    }

    boolean contains(RealmObject object) {
        return getTable(object.getClass()).get(object.mKey) == object;
    }

    /**
     * Deleting an object that is no longer stored does nothing.
     */
    void delete(RealmObject object) {
        checkInTransaction();
        if (contains(object)) {
            getTable(object.getClass()).remove(object.mKey);
        }
    }

    List<RealmObject> getObjects(Class<?> clazz) {
        return new ArrayList<>(getTable(clazz).values());
    }

    private void store(Object key, RealmObject object) {
        object.mRealm = this;
        object.mKey = key;
        getTable(object.getClass()).put(key, object);
    }

    private LinkedHashMap<Object, RealmObject> getTable(Class<?> clazz) {
        LinkedHashMap<Object, RealmObject> table = mTables.get(clazz);
        if (table == null) {
            table = new LinkedHashMap<>();
            mTables.put(clazz, table);
        }
        return table;
    }

    private void checkInTransaction() {
        if (!mInTransaction) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }

    /**
     * Without a @PrimaryKey field every object is its own key.
     */
    private static Object getPrimaryKey(RealmObject object) {
        Field keyField = getPrimaryKeyField(object.getClass());
        return keyField != null ? getValue(keyField, object) : new Object();
    }

    private static Field getPrimaryKeyField(Class<?> clazz) {
        for (Field field : getModelFields(clazz)) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                return field;
            }
        }
        return null;
    }

    private static void copyFields(RealmObject from, RealmObject to) {
        for (Field field : getModelFields(from.getClass())) {
            try {
                field.set(to, field.get(from));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * The stored fields: every non-static, non-transient field declared below RealmObject.
     */
    private static List<Field> getModelFields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = clazz; c != null && c != RealmObject.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && !field.isSynthetic()) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    static Field getField(Class<?> clazz, String name) {
        for (Field field : getModelFields(clazz)) {
            if (field.getName().equals(name)) {
                return field;
            }
        }
        throw new IllegalArgumentException("Field '" + name + "' does not exist in " + clazz.getSimpleName());
    }

    static Object getValue(Field field, RealmObject object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
