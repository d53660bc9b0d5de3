/*
 * Stand-in for the Realm 1 database API (see Realm): a list of model objects.
 */
package io.realm;

import java.util.ArrayList;

public class RealmList<E extends RealmObject> extends ArrayList<E> {
}
