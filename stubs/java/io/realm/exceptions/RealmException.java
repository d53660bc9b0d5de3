/*
 * Stand-in for the Realm 1 database API (see io.realm.Realm).
 */
package io.realm.exceptions;

public class RealmException extends RuntimeException {
    public RealmException(String message) {
        super(message);
    }
}
