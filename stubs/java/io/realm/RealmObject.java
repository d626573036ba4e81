// Stand-in for Realm's model base class: a stored object is the very instance the in-memory Realm keeps.
package io.realm;

public abstract class RealmObject {

    /** The Realm that holds this object, null while it was never stored. */
    Realm mRealm;
    /** The primary key it is stored under. */
    Object mKey;

    /**
     * An object never stored is valid; a stored one stays valid until it is deleted.
     */
    public final boolean isValid() {
        return mRealm == null || mRealm.contains(this);
    }

    public final void deleteFromRealm() {
        if (mRealm == null) {
            throw new IllegalArgumentException("Object not managed by Realm, so it cannot be removed.");
        }
        mRealm.delete(this);
    }
}
