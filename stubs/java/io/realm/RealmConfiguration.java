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
        private String mName = "default.realm";

        public Builder(Context context) {
        }

        public Builder name(String name) {
            mName = name;
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(mName);
        }
    }
}
