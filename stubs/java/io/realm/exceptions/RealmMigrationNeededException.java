/*
 * Stand-in for the Realm 1 database API (see io.realm.Realm); the in-memory store never needs a
 * migration, so nothing throws it.
 */
package io.realm.exceptions;

public class RealmMigrationNeededException extends RuntimeException {
    public RealmMigrationNeededException(String message) {
        super(message);
    }
}
