/*
 * Stand-in for the Realm 1 database API (see Realm): conditions joined by "and", groups of them by or().
 */
package io.realm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RealmQuery<E extends RealmObject> {
    private interface Condition {
        boolean test(RealmObject object);
    }

    private final Realm mRealm;
    private final Class<E> mClass;
    private final List<List<Condition>> mGroups = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> cls) {
        mRealm = realm;
        mClass = cls;
        mGroups.add(new ArrayList<Condition>());
    }

    public RealmQuery<E> equalTo(final String field, final String value) {
        return add(field, value);
    }

    public RealmQuery<E> equalTo(final String field, final Boolean value) {
        return add(field, value);
    }

    public RealmQuery<E> isNull(final String field) {
        return add(field, null);
    }

    public RealmQuery<E> or() {
        mGroups.add(new ArrayList<Condition>());
        return this;
    }

    /**
     * The results are a snapshot taken at this call, unlike Realm, whose RealmResults from
     * findAll() update themselves as the stored objects later change.
     */
    public RealmResults<E> findAll() {
        List<E> ret = new ArrayList<>();
        for (E object : mRealm.all(mClass)) {
            if (matches(object)) {
                ret.add(object);
            }
        }
        return new RealmResults<>(ret);
    }

    public RealmResults<E> findAllSorted(final String field, final Sort sort) {
        RealmResults<E> results = findAll();
        Collections.sort(results.items(), new Comparator<E>() {
            @Override
            @SuppressWarnings("unchecked")
            public int compare(E a, E b) {
                Comparable<Object> va = (Comparable<Object>) Realm.valueOf(a, field);
                Object vb = Realm.valueOf(b, field);
                int c = va == null ? (vb == null ? 0 : -1) : (vb == null ? 1 : va.compareTo(vb));
                return sort == Sort.ASCENDING ? c : -c;
            }
        });
        return results;
    }

    private RealmQuery<E> add(final String field, final Object value) {
        mGroups.get(mGroups.size() - 1).add(new Condition() {
            @Override
            public boolean test(RealmObject object) {
                Object actual = Realm.valueOf(object, field);
                return value == null ? actual == null : value.equals(actual);
            }
        });
        return this;
    }

    private boolean matches(RealmObject object) {
        for (List<Condition> group : mGroups) {
            boolean all = true;
            for (Condition condition : group) {
                all = all && condition.test(object);
            }
            if (all) {
                return true;
            }
        }
        return false;
    }
}
