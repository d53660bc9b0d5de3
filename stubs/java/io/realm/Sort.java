/*
 * Stand-in for the Realm 1 database API (see Realm).
 */
package io.realm;

public enum Sort {
    ASCENDING,
    DESCENDING
}
