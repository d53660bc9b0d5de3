/*
 * Stand-in for the Realm 1 database API (see Realm): a configuration names one in-memory store.
 */
package io.realm;

import android.content.Context;

public class RealmConfiguration {
    private final String mName;

    private RealmConfiguration(String name) {
        mName = name;
    }

    String getName() {
        return mName;
    }

    public static class Builder {
        public Builder(Context context) {
        }

        public RealmConfiguration build() {
            return new RealmConfiguration("default.realm");
        }
    }
}
