/*
 * Sends login-gated tag states to OneSignal and clears stored notifications, both through the
 * default Realm database. sendLoginBasedTagStatesToOneSignal reads ConfTagItem rows flagged
 * requiresLogin on a pool thread and sends them as one tag map. clearAllPushItemsInDb deletes
 * every saved ENotificationItem on the caller's thread. Each method opens its own Realm instance
 * from the given context and closes it when done.
 */
package com.landaria.push;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.onesignal.OneSignal;
import com.landaria.config.entities.ConfTagItem;
import com.landaria.utils.UDebug;
import com.landaria.utils.UString;
import com.landaria.ws.entities.notifications.ENotificationItem;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;

import org.json.JSONException;
import org.json.JSONObject;

public class HPush {
    private static final String TAG = UString.makeTag(HPush.class);
    /**
     * Intent extra keys that SlideNotificationOpenedHandler sets on the launch intent.
     */
    public static final String EXTRA_FROM_NOTIFICATION = "fromNotification";
    public static final String EXTRA_LAUNCH_URL = "launchUrl";

    private Context mCtx;

    public HPush(Context context) {
        mCtx = context;
    }

    /**
     * Runs on the shared thread pool and returns at once. Each tag maps to "on" only if the item
     * is selected and sendThemAllAsOff is false. For example, a selected item with
     * sendThemAllAsOff true is sent as "off", so a caller can switch every login-gated tag off in
     * one call.
     */
    public static void sendLoginBasedTagStatesToOneSignal(final Context ctx, final boolean sendThemAllAsOff) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                if (ctx == null) {
                    UDebug.log("MLogin :: sendAllDbTagsToOneSignal failed because context is null");
                } else {
                    RealmConfiguration dbConfig = new RealmConfiguration.Builder(ctx).build();
                    Realm dbClient = Realm.getInstance(dbConfig);
                    RealmResults<ConfTagItem> dbItemList = dbClient.where(ConfTagItem.class).equalTo("requiresLogin", true).findAll();

                    // When no row matches, nothing is sent to OneSignal.
                    if (dbItemList.size() > 0) {
                        JSONObject oneSignalTagsAndValuesToSend = new JSONObject();

                        for (ConfTagItem eachItem : dbItemList) {
                            // Rows without an id are skipped, because the id is the tag key.
                            if (eachItem != null && UString.stringExists(eachItem.getId())) {
                                try {
                                    oneSignalTagsAndValuesToSend.put(eachItem.getId(), eachItem.isSelected() && !sendThemAllAsOff ? "on" : "off");
                                } catch (JSONException ex) {
                                    Log.e(TAG, ex.getMessage());
                                }
                            }
                        }
                        OneSignal.sendTags(oneSignalTagsAndValuesToSend);
                    }
                    // Closed on the same background thread that opened it.
                    dbClient.close();
                }
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Runs synchronously and deletes the whole ENotificationItem table in one transaction.
     */
    public static void clearAllPushItemsInDb(Context ctx) {
        if (ctx == null) {
            UDebug.log("ERROR :: Failed for clearAllPushItemsInDb because context was null");
        } else {
            RealmConfiguration dbConfig = new RealmConfiguration.Builder(ctx).build();
            Realm dbClient = Realm.getInstance(dbConfig);
            dbClient.beginTransaction();
            RealmResults<ENotificationItem> alreadyClearedItems = dbClient.where(ENotificationItem.class).findAll();
            alreadyClearedItems.deleteAllFromRealm();
            dbClient.commitTransaction();
            dbClient.close();
        }
    }
}
