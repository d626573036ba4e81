// Stand-in for Realm's query builder over the in-memory store; only null tests on fields.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class RealmQuery<E extends RealmObject> {

    private final Realm mRealm;
    private final Class<E> mClass;
    private final List<Field> mNullFields = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        mRealm = realm;
        mClass = clazz;
    }

    public RealmQuery<E> isNull(String fieldName) {
        mNullFields.add(Realm.getField(mClass, fieldName));
        return this;
    }

    public RealmResults<E> findAll() {
        List<E> items = new ArrayList<>();
        for (RealmObject object : mRealm.getObjects(mClass)) {
            if (matches(object)) {
                items.add(mClass.cast(object));
            }
        }
        // These results are a fixed list; Realm's own RealmResults are live and update as the
        // store changes.
        return new RealmResults<>(items);
    }

    private boolean matches(RealmObject object) {
        for (Field field : mNullFields) {
            if (Realm.getValue(field, object) != null) {
                return false;
            }
        }
        return true;
    }
}
