// Stand-in for Realm's DynamicRealm, handed to migrations; the in-memory store never migrates.
package io.realm;

public class DynamicRealm {

    DynamicRealm() {
    }
}
