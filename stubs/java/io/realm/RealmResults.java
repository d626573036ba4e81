// Stand-in for Realm's query results: a snapshot of the matching stored objects, in insertion order.
package io.realm;

import java.util.AbstractList;
import java.util.List;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {

    private final List<E> mItems;

    RealmResults(List<E> items) {
        mItems = items;
    }

    @Override
    public E get(int location) {
        return mItems.get(location);
    }

    @Override
    public int size() {
        return mItems.size();
    }
}
