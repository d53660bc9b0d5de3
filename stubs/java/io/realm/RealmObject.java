/*
 * Stand-in for the Realm 1 database API (see Realm): the base of the stored model classes.
 */
package io.realm;

public abstract class RealmObject {
    /** The store holding this object; null while it is a plain, unmanaged object. */
    transient Object mRealmStore;

    public void deleteFromRealm() {
        if (mRealmStore == null) {
            throw new IllegalStateException("Object not managed by Realm");
        }
        Realm.remove(mRealmStore, this);
        mRealmStore = null;
    }
}
