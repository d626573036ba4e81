/*
 * Realm migration hook that leaves stored data unchanged whatever the old and new versions.
 */
package com.calnorix.storage;

import io.realm.DynamicRealm;
import io.realm.RealmMigration;

public class Migration implements RealmMigration {
    @Override
    public void migrate(DynamicRealm dynamicRealm, long oldVersion, long newVersion) {
    }
}
