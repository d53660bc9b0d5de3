/*
 * Shows the push-notification interest tags as a list of toggles and keeps three copies in step:
 * the configured tags from AppConfig, the ConfTagItem rows in a local Realm database, and the tags
 * sent to OneSignal. onCreateView calls init, which opens the fragment's own Realm, installs the
 * adapter and calls setupItems. setupItems reconciles the database with the config on a pool
 * thread, then on the main thread reads the rows back and hands them to onTagsAvailable, which
 * refreshes the list and pushes every stored tag to OneSignal. Toggling a row writes its state in
 * an async transaction and sends that one tag. mRealm stays open until onDestroy.
 */
package com.landaria.ui.fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.onesignal.OneSignal;
import com.landaria.R;
import com.landaria.config.entities.AppConfig;
import com.landaria.config.entities.ConfTagItem;
import com.landaria.loginregister.HUser;
import com.landaria.ui.customviews.ToggleView;
import com.landaria.ui.fragments.bases.FAlertsBase;
import com.landaria.utils.UDebug;
import com.landaria.utils.UString;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FAlertsInterests extends FAlertsBase {

    private static final String TAG = UString.makeTag(FAlertsInterests.class);

    @SuppressWarnings("FieldCanBeLocal")
    private final int SWIPE_TO_REFRESH_DELAY_HIDE_MS = 2000; //ms

    private AdapterInterests mAdapter;

    private LinearLayoutManager mLayoutManager;
    private RecyclerView list_view;
    private SwipeRefreshLayout pull_to_refresh;

    /**
     * Main-thread Realm used by the toggle writes and the post-reconcile reads; opened in init,
     * closed and nulled in onDestroy, so callers check it first.
     */
    private Realm mRealm;

    private boolean mAllPushesAreSwitchedOn = true;
    /**
     * Rows shown by the adapter; null until the first reload finishes, and getItemCount then
     * reports 0.
     */
    private ArrayList<ConfTagItem> mItems;

    public FAlertsInterests() {
        // Built in the constructor before any view exists and handed to the adapter in init; each
        // row's ToggleView calls it with that row's ConfTagItem.
        mListItemToggleCallback = new ToggleView.ToggleViewWithExtrasCallback.OnToggleViewWithExtrasListener<ConfTagItem>() {
            @Override
            public void onToggleViewWithExtrasListener(ToggleView view, ConfTagItem extrasItem, int itemPosition, boolean isOn) {
                // Once the Realm is closed or not yet opened, a toggle changes nothing in the
                // database or OneSignal.
                if (mRealm != null && !mRealm.isClosed()) {
                    // Only the id and new state are captured; the transaction looks the row up
                    // again by id in its own Realm instance.
                    final String id = extrasItem.getId();
                    final boolean checked = isOn;
                    mRealm.executeTransactionAsync(new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            RealmResults<ConfTagItem> resultItem = realm.where(ConfTagItem.class).equalTo("id", id).findAll();
                            // Updates only when exactly one row has this id; zero or duplicate
                            // matches leave the database and OneSignal unchanged.
                            if (resultItem.size() == 1) {
                                ConfTagItem tag = resultItem.get(0);
                                tag.setSelected(checked);

                                JSONObject tags = new JSONObject();
                                try {
                                    // Sends a one-entry object, e.g. a row with id news switched
                                    // off sends {news: off}.
                                    tags.put(tag.getId(), tag.isSelected() ? "on" : "off");
                                } catch (JSONException e) {
                                    Log.e(TAG, e.getMessage());
                                }
                                OneSignal.sendTags(tags);
                            }
                        }
                    });
                }
            }
        };
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_alerts_interests, container, false);

        init(view);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pairs with the getInstance in init; nulling lets the toggle callback and onPostExecute
        // see that it is gone.
        if (mRealm != null) {
            mRealm.close();
            mRealm = null;
        }
    }

    /**
     * Called when fragment gets into view, so it can update the state
     */
    public void onFragCameInView() {
        setSwitchesEnableState();
    }

    public void onFragOutOfView() {

    }

    /**
     * Sends every stored tag with a non-empty id to OneSignal in one call, from a pool thread with
     * its own Realm. A tag goes as off when it is unselected or sendThemAllAsOff is true,
     * otherwise on; e.g. a selected tag with sendThemAllAsOff false goes as on. With no rows
     * nothing is sent.
     */
    public static void sendAllDbTagsToOneSignal(final Context ctx, final boolean sendThemAllAsOff) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                if (ctx == null) {
                    UDebug.log("ERROR :: OUPS :: sendAllDbTagsToOneSignal failed because context is null");
                } else {
                    RealmConfiguration realmConfig = new RealmConfiguration.Builder(ctx).build();
                    Realm realm = Realm.getInstance(realmConfig);
                    RealmResults<ConfTagItem> results = realm.where(ConfTagItem.class).findAll();
                    if (results.size() > 0) {
                        JSONObject tags = new JSONObject();
                        for (ConfTagItem item : results) {
                            if (item != null && UString.stringExists(item.getId())) {
                                try {
                                    tags.put(item.getId(), (!item.isSelected()) ||sendThemAllAsOff ? "off" : "on");
                                } catch (JSONException e) {
                                    Log.e(TAG, e.getMessage());
                                }
                            }
                        }
                        OneSignal.sendTags(tags);
                    }
                    realm.close();
                }
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * this is called when user logs in or out, so the interests gets updated
     *
     * @param isLoggedIn
     */
    public void updateSwitchListOnLoginStateChanged(boolean isLoggedIn) {
        // Reruns the reconcile and the read-back, whose requiresLogin filter follows the current
        // HUser login state.
        setupItems();
    }

    private void init(View v) {
        list_view = (RecyclerView) v.findViewById(R.id.alerts_interests_list);
        pull_to_refresh = (SwipeRefreshLayout) v.findViewById(R.id.alerts_interests_pulltorefresh_container);
        pull_to_refresh.setEnabled(false);
        RealmConfiguration realmConfig = new RealmConfiguration.Builder(getActivity()).build();
        // Opens the Realm only once per fragment instance, so a second onCreateView reuses the
        // open one.
        if (mRealm == null) {
            mRealm = Realm.getInstance(realmConfig);
        }

        mAdapter = new AdapterInterests(getActivity(), mListItemToggleCallback);
        mLayoutManager = new LinearLayoutManager(getActivity());
        list_view.setLayoutManager(mLayoutManager);

        list_view.setAdapter(mAdapter);
        // Runs after the adapter is installed, since onTagsAvailable notifies mAdapter.
        setupItems();
    }

    private void setupItems() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // If the fragment has no activity here, the reconcile is skipped but onPostExecute
                // still reloads from mRealm.
                Context ctx = getActivity();
                if (ctx != null) {
                    // back the app res items to the local db
                    RealmConfiguration realmConfig = new RealmConfiguration.Builder(ctx).build();
                    Realm realm = Realm.getInstance(realmConfig);

                    // map the items for the db
                    ArrayList<ConfTagItem> configTags = AppConfig.instance().pushNotifications.tags;
                    ArrayList<String> configTagIds = new ArrayList<>();
                    if (configTags != null && configTags.size() > 0) {
                        for (ConfTagItem item : configTags) {
                            if (item != null) {
                                // Each config item goes through mapToRealm before any copy below,
                                // and its id is collected for the membership check.
                                item.mapToRealm();
                                configTagIds.add(item.getId());
                            }
                        }
                    }

                    // All deletions and inserts below happen in this one transaction, committed
                    // together at the end.
                    realm.beginTransaction();

                    final RealmResults<ConfTagItem> results = realm.where(ConfTagItem.class).findAll();
                    ArrayList<ConfTagItem> validTags = new ArrayList<>();

                    if (results.size() != 0) {
                        for (ConfTagItem dbItem : results) {
                            if (dbItem != null) {
                                // now check if the config tags are there, if not - delete them from db
                                if (!UString.stringExists(dbItem.getId()) || !(configTagIds.contains(dbItem.getId()))) {
                                    dbItem.deleteFromRealm();
                                } else {
                                    validTags.add(dbItem);
                                }
                            }
                        }
                    }

                    // With no surviving rows, as on a first run, the whole config list is copied
                    // in.
                    if (validTags.size() == 0 && configTags != null && configTags.size() > 0) {
                        realm.copyToRealmOrUpdate(configTags);
                    }

                    // Otherwise only config tags matching no surviving row are added, so kept rows
                    // keep their selected state; in the example, b is inserted and a is left as
                    // is.
                    if (configTags != null && configTags.size() > 0 && validTags.size() > 0) {
                        boolean isNew;
                        for (ConfTagItem itemConfig : configTags) {
                            if (itemConfig != null) {
                                isNew = true;
                                for (ConfTagItem itemDb : validTags) {
                                    if (itemDb != null && itemConfig.getId() != null && itemConfig.getId().equals(itemDb.getId())) {
                                        // TODO check if labels are the same?
                                        isNew = false;
                                        break;
                                    }
                                }
                                if (isNew) {
                                    realm.copyToRealmOrUpdate(itemConfig);
                                }
                            }
                        }
                    }

                    realm.commitTransaction();
                    realm.close();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // reload the data after updating db
                if (mRealm != null) {
                    RealmResults<ConfTagItem> results;
                    // Logged-out users see only rows whose requiresLogin is false; logged-in users
                    // see all rows.
                    if (HUser.instance().isLoggedIn()) {
                        results = mRealm.where(ConfTagItem.class).findAll();
                    } else {
                        results = mRealm.where(ConfTagItem.class).equalTo("requiresLogin", false).findAll();
                    }
                    ArrayList<ConfTagItem> items = new ArrayList<>();
                    // Copies the live results into a plain list, then runs realmToMap on each item
                    // before display.
                    items.addAll(results.subList(0, results.size()));
                    for (ConfTagItem item : items) {
                        if (item != null) {
                            item.realmToMap();
                        }
                    }

                    onTagsAvailable(items);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * After redrawing, resends every stored tag with its own state, so OneSignal matches the
     * database after each reload.
     */
    private void onTagsAvailable(ArrayList<ConfTagItem> items) {
        mItems = items;
        mAdapter.notifyDataSetChanged();
        sendAllDbTagsToOneSignal(getActivity(), false);
    }

    /**
     * Does not affect user selected states; only refreshes the list.
     */
    private void setSwitchesEnableState() {
        // Reads the global push setting and redraws; the adapter applies an enable state only
        // while FTabAlerts.isSwitchMove is set.
        mAllPushesAreSwitchedOn = FAlertsSettings.shouldReceivePushNotifs(getActivity());
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    private ToggleView.ToggleViewWithExtrasCallback.OnToggleViewWithExtrasListener<ConfTagItem> mListItemToggleCallback;

    /**
     * Binds each entry of the fragment's mItems to a row with one ToggleView; it reads that field
     * directly, so it must be notified after mItems changes.
     */
    private class AdapterInterests extends RecyclerView.Adapter<AdapterInterests.InterestViewHolder> {

        private LayoutInflater mInflater;
        private ToggleView.ToggleViewWithExtrasCallback.OnToggleViewWithExtrasListener<ConfTagItem> mListItemToggleCallback;

        public AdapterInterests(Context ctx, ToggleView.ToggleViewWithExtrasCallback.OnToggleViewWithExtrasListener<ConfTagItem> itemClickListener) {
            mInflater = LayoutInflater.from(ctx);
            mListItemToggleCallback = itemClickListener;
        }

        @Override
        public int getItemCount() {
            return (mItems == null) ? 0 : mItems.size();
        }

        @Override
        public InterestViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = mInflater.inflate(R.layout.list_item_interests, viewGroup, false);
            return new InterestViewHolder(view);
        }

        @Override
        public void onBindViewHolder(InterestViewHolder holder, int position) {
            ConfTagItem item = mItems.get(position);
            // Each bind wraps the callback with this row's item and position, so a toggle reports
            // the item it was last bound to.
            holder.toggle.setup(item.getLabel(), item.isSelected(), null, new ToggleView.ToggleViewWithExtrasCallback<>(mListItemToggleCallback, item, position));
            holder.toggle.setState(item.isSelected());
            // Enable state follows the global push setting only while FTabAlerts.isSwitchMove is
            // set; otherwise the toggle keeps its previous enable state.
            if (FTabAlerts.isSwitchMove) {
                holder.toggle.setToggleEnableState(FAlertsSettings.shouldReceivePushNotifs(getActivity()));
            }
            // Binding the last position clears the flag, e.g. position 4 when there are 5 items.
            if (FTabAlerts.isSwitchMove && getItemCount() - 1 == position) {
                FTabAlerts.isSwitchMove = false;
            }

        }

        public class InterestViewHolder extends RecyclerView.ViewHolder {

            public View content_view;
            public ToggleView toggle;

            public InterestViewHolder(final View itemView) {
                super(itemView);
                content_view = itemView;
                toggle = (ToggleView) content_view.findViewById(R.id.list_item_interests_switch);
            }
        }
    }
}
