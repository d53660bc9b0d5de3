/*
 * Stand-in for the Realm 1 database API (see Realm): the stored objects a query found.
 */
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {
    /**
     * Holds a fixed list, where Realm's RealmResults follow later changes to the store.
     */
    private final List<E> mItems;

    RealmResults(List<E> items) {
        mItems = items;
    }

    List<E> items() {
        return mItems;
    }

    @Override
    public E get(int index) {
        return mItems.get(index);
    }

    @Override
    public int size() {
        return mItems.size();
    }

    public boolean deleteAllFromRealm() {
        for (E item : new ArrayList<>(mItems)) {
            item.deleteFromRealm();
        }
        boolean deleted = !mItems.isEmpty();
        mItems.clear();
        return deleted;
    }
}
