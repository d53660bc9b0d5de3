/*
 * Stand-in for the Realm 1 database API (see Realm).
 */
package io.realm;

public interface RealmChangeListener<T> {
    void onChange(T element);
}
