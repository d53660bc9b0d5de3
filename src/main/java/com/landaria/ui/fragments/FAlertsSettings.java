/*
 * Shows and stores the alert preferences: a receive-push toggle, a do-not-disturb toggle with a
 * start and end time, and an optional about link. Every value lives in UPersistent under the
 * SHARED_PREF_* keys, so the static helpers shouldReceivePushNotifs and isInDNDMode can answer
 * from any Context without this fragment being shown. init binds the views, restores the stored
 * values and wires the listeners. Toggle changes go through mToggleStateChangeListener into
 * onReceivePushToggleChanged or onDNDStateChanged, which keep the two toggles consistent. Time
 * picks go through setTimeToView, which both displays and saves them.
 */
package com.landaria.ui.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.onesignal.OneSignal;
import com.landaria.R;
import com.landaria.config.managers.MConfigSingleton;
import com.landaria.ui.customviews.ToggleView;
import com.landaria.ui.fragments.bases.FAlertsBase;
import com.landaria.ui.fragments.interfaces.IAlertsTabChildrenCommunicator;
import com.landaria.utils.UString;
import com.landaria.utils.UViews;
import com.landaria.ws.utils.UPersistent;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.Calendar;

public class FAlertsSettings extends FAlertsBase {
    private static final String TAG = UString.makeTag(FAlertsSettings.class);

    private ToggleView receive_push; // Receive Pushes?
    private ToggleView dnd; // Do not disturb?
    private View from_container; // from container
    private View to_container; // to container
    private TextView from_value; // from value (hour:min)
    private TextView to_value; // to value (hour:min)
    private View about; // about

    /**
     * Parent tab that receives the about-link URL; it stays null when the no-argument constructor
     * is used, and the about click then does nothing.
     */
    private IAlertsTabChildrenCommunicator mParentCommunicator;

    /**
     * Defaults used whenever a key has not been stored yet: pushes on, DND off, and a quiet window
     * from 23:00 to 07:00, which crosses midnight.
     */
    private static final boolean DEFAULT_RECEIVE_PUSH = true;
    private static final boolean DEFAULT_DND = false;
    private static final int DEFAULT_FROM_HOUR_INT = 23;
    private static final int DEFAULT_FROM_MIN_INT = 0;
    private static final int DEFAULT_TO_HOUR_INT = 7;
    private static final int DEFAULT_TO_MIN_INT = 0;

    /**
     * Preference keys; the four DND time keys are written only by setTimeToView and read by
     * isInDNDMode, the time picker and init.
     */
    private static final String SHARED_PREF_RECEIVE_PUSH_BOOL =
            "receive_push_bool";
    private static final String SHARED_PREF_DND_BOOL = "dnd_bool";
    private static final String SHARED_PREF_DND_FROM_HOUR_INT =
            "dnd_from_hour_int";
    private static final String SHARED_PREF_DND_FROM_MIN_INT =
            "dnd_from_min_int";
    private static final String SHARED_PREF_DND_TO_HOUR_INT = "dnd_to_hour_int";
    private static final String SHARED_PREF_DND_TO_MIN_INT = "dnd_to_min_int";

    /**
     * Used when the system recreates the fragment; mParentCommunicator then stays null.
     */
    public FAlertsSettings() {}

    @SuppressLint("ValidFragment")
    public FAlertsSettings(IAlertsTabChildrenCommunicator listener) {
        super();
        mParentCommunicator = listener;
    }

    /**
     * Falls back to true, so pushes count as on until the user turns them off.
     */
    public static boolean shouldReceivePushNotifs(Context ctx) {
        return UPersistent.getBoolean(ctx,
                                      SHARED_PREF_RECEIVE_PUSH_BOOL,
                                      DEFAULT_RECEIVE_PUSH);
    }

    /**
     * Returns true only when DND is switched on and the current local hour and minute lie within
     * the stored window; when DND is off the times are not read at all. Example: with the default
     * 23:00 to 07:00 window, a call at 02:30 returns true and one at 12:00 returns false.
     */
    public static boolean isInDNDMode(Context ctx) {
        boolean ret = false;

        if (UPersistent.getBoolean(ctx, SHARED_PREF_DND_BOOL, DEFAULT_DND)) {
            Pair<Integer, Integer> fromTime = new Pair<>(UPersistent.getInt(ctx,
                                                                           SHARED_PREF_DND_FROM_HOUR_INT,
                                                                           DEFAULT_FROM_HOUR_INT),
                                                         UPersistent.getInt(ctx,
                                                                            SHARED_PREF_DND_FROM_MIN_INT,
                                                                            DEFAULT_FROM_MIN_INT));
            Pair<Integer, Integer> toTime = new Pair<>(UPersistent.getInt(ctx,
                                                                          SHARED_PREF_DND_TO_HOUR_INT,
                                                                          DEFAULT_TO_HOUR_INT),
                                                       UPersistent.getInt(ctx,
                                                                          SHARED_PREF_DND_TO_MIN_INT,
                                                                          DEFAULT_TO_MIN_INT));
            // Seconds are dropped, so the window is compared at minute resolution with both ends
            // inclusive.
            Calendar cal = Calendar.getInstance();
            Pair<Integer, Integer> nowTime = new Pair<>(cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));

            ret = isTimeInInterval(nowTime, fromTime, toTime);
        }
        return ret;
    }

    /**
     * Tests an inclusive window of (hour, minute) pairs by comparing hours first. If the start
     * hour is before the end hour, now is inside when it is in the start hour at or after the
     * start minute, in the end hour at or before the end minute, or in any hour strictly between.
     * If the start hour is after the end hour, the window crosses midnight. Example: 23:00 to
     * 07:00 becomes 23:00 to 23:59 plus 00:00 to 07:00, and 02:30 falls in the second part.
     */
    private static boolean isTimeInInterval(Pair<Integer, Integer> now,
                                            Pair<Integer, Integer> from,
                                            Pair<Integer, Integer> to)
    {
        // When the start and end share an hour, the time is in it only in that hour, by the minutes.
        if (from.first == to.first) {
            return now.first == from.first && from.second <= now.second && now.second <= to.second;
        } else if (from.first < to.first) {
            // Example: for 09:40 to 17:15, now 17:10 matches the second clause, 12:00 the third,
            // and 09:30 none of them.
            return from.first == now.first && from.second <= now.second ||
                    to.first == now.first && to.second >= now.second ||
                    from.first < now.first && to.first > now.first;
        } else if (from.first > to.first) {
            // interval wraps past midnight: split it into two same-day intervals
            return (isTimeInInterval(now, from, new Pair<>(23, 59)) ||
                    isTimeInInterval(now, new Pair<>(0, 0), to));
        }
        return false;
    }

    /**
     * Left-pads 0 to 9 with a zero for the hh:mm display: 7 gives "07" and 23 gives "23". Negative
     * values and values of 10 or more are printed unchanged.
     */
    private static String getDoubleDigits(int value) {
        return new StringBuilder().
                append((value >= 0 && value < 10) ? "0" : "").
                append(value).
                toString();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // init must run before the view is returned so that every field the listeners use is
        // bound.
        View view = inflater.inflate(R.layout.frag_alerts_settings,
                                     container,
                                     false);
        this.init(view);

        return view;
    }

    /**
     * Routes toggle changes by which ToggleView sent them; a null sender or any other view is
     * ignored.
     */
    private ToggleView.IToggleViewListener mToggleStateChangeListener =
            new ToggleView.IToggleViewListener() {
                @Override
                public void onToggleStateChanged(ToggleView sender,
                                                 boolean state) {
                    if (sender != null && sender.equals(dnd)) {
                        onDNDStateChanged(state);
                    } else if (sender != null &&
                            sender.equals(receive_push))
                    {
                        onReceivePushToggleChanged(state);
                    }
                }
    };

    /**
     * Shared by both time rows. The clicked view decides which listener gets the result and which
     * stored hour and minute (or default) the 24-hour picker opens on.
     */
    private View.OnClickListener mFromAndToClickListener =
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TimePickerDialog tpd = TimePickerDialog.
                            newInstance(v.equals(from_container) ?
                                                mFromTimeSetListener : mToTimeSetListener,
                                        v.equals(from_container) ?
                                                UPersistent.getInt(getActivity(),
                                                                   SHARED_PREF_DND_FROM_HOUR_INT, DEFAULT_FROM_HOUR_INT) :
                                                UPersistent.getInt(getActivity(),
                                                                   SHARED_PREF_DND_TO_HOUR_INT, DEFAULT_TO_HOUR_INT),
                                        v.equals(from_container) ?
                                                UPersistent.getInt(getActivity(),
                                                                   SHARED_PREF_DND_FROM_MIN_INT, DEFAULT_FROM_MIN_INT) :
                                                UPersistent.getInt(getActivity(),
                                                                   SHARED_PREF_DND_TO_MIN_INT, DEFAULT_TO_MIN_INT),
                                        true);
                    tpd.show(getFragmentManager(), "Timepickerdialog");
                }
    };

    /**
     * Picker callbacks ignore seconds. setTimeToView both updates the label and saves the time, so
     * the next isInDNDMode call uses it.
     */
    TimePickerDialog.OnTimeSetListener mFromTimeSetListener =
            new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(RadialPickerLayout view, int hourOfDay,
                                      int minute, int second)
                {
                    setTimeToView(from_value, hourOfDay, minute);
                }
            };
    TimePickerDialog.OnTimeSetListener mToTimeSetListener =
            new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(RadialPickerLayout view, int hourOfDay,
                                      int minute, int second)
                {
                    setTimeToView(to_value, hourOfDay, minute);
                }
            };

    /**
     * Opens the configured learn-more link through the parent tab.
     */
    private View.OnClickListener aboutClickListener =
            new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mParentCommunicator != null) {
                        mParentCommunicator.openUrlFromPush(getString(R.string.learn_more_link));
                    }
                }
    };

    /**
     * Order matters. Views are bound first. The receive-push flag is written back before the
     * toggles are set up. onDNDStateChanged then applies the stored DND state to the time rows and
     * may force pushes on. The receive-push handler runs last so that the stored value and the
     * push subscription match.
     */
    private void init(View view) {
        this.receive_push = (ToggleView)view.
                findViewById(R.id.alerts_settings_receive_push_toggle);
        this.dnd = (ToggleView)view.
                findViewById(R.id.alerts_settings_dnd_toggle);
        this.from_container = view.
                findViewById(R.id.alerts_settings_from_container);
        this.to_container = view.
                findViewById(R.id.alerts_settings_to_container);
        this.from_value = (TextView)view.
                findViewById(R.id.alerts_settings_from_value);
        this.to_value = (TextView)view.
                findViewById(R.id.alerts_settings_to_value);
        this.about = view.findViewById(R.id.about);

        // The DND toggle is hidden, yet it is still set up below, and its stored state still
        // drives whether the time rows are visible.
        this.dnd.setVisibility(View.GONE);

        // Writes the stored receive-push flag back, or the default (true) when none is stored yet,
        // so the setup below and the final shouldReceivePushNotifs call read the user's choice.
        UPersistent.setBoolean(getActivity(),
                               shouldReceivePushNotifs(getActivity()),
                               SHARED_PREF_RECEIVE_PUSH_BOOL);
        // The label comes from the static field that FTabAlerts fills from config before it
        // creates this page.
        this.receive_push.setup(FTabAlerts.TAB_ALERTS_GENERAL_SWITCH_LABEL,
                                DEFAULT_RECEIVE_PUSH,
                                SHARED_PREF_RECEIVE_PUSH_BOOL,
                                mToggleStateChangeListener);
        this.dnd.setup(getString(R.string.alerts_settings_dnd),
                       DEFAULT_DND,
                       SHARED_PREF_DND_BOOL,
                       mToggleStateChangeListener);
        // When the stored DND state is on, this shows the time rows and switches receive_push on.
        onDNDStateChanged(UPersistent.getBoolean(getActivity(),
                                                 SHARED_PREF_DND_BOOL,
                                                 DEFAULT_DND));
        this.from_container.setOnClickListener(this.mFromAndToClickListener);
        this.to_container.setOnClickListener(this.mFromAndToClickListener);
        // Shows the stored window, falling back to 23:00 and 07:00. Because setTimeToView also
        // saves, the defaults become stored values the first time they are displayed.
        setTimeToView(this.from_value,
                UPersistent.getInt(getActivity(),
                                   SHARED_PREF_DND_FROM_HOUR_INT, DEFAULT_FROM_HOUR_INT),
                UPersistent.getInt(getActivity(),
                                   SHARED_PREF_DND_FROM_MIN_INT, DEFAULT_FROM_MIN_INT));
        setTimeToView(this.to_value,
                UPersistent.getInt(getActivity(),
                                   SHARED_PREF_DND_TO_HOUR_INT, DEFAULT_TO_HOUR_INT),
                UPersistent.getInt(getActivity(),
                                   SHARED_PREF_DND_TO_MIN_INT, DEFAULT_TO_MIN_INT));

        // The about section is wired only when the persisted config flag is set; otherwise it is
        // hidden.
        if (MConfigSingleton.isPoweredByMobiloudFromPersist(getActivity())) {
            this.about.findViewById(R.id.about_link).setOnClickListener(this.aboutClickListener);
        } else {
            this.about.setVisibility(View.GONE);
        }

        // Re-applies the final receive-push state, which sets the OneSignal subscription and
        // FTabAlerts.isSwitchMove each time this view is created.
        this.onReceivePushToggleChanged(shouldReceivePushNotifs(getActivity()));
    }

    /**
     * Turning pushes off also turns DND off. The new state is saved, isSwitchMove is raised for
     * FTabAlerts' interests page, and the OneSignal subscription follows the toggle.
     */
    private void onReceivePushToggleChanged(boolean state) {
        if (!state) {
            this.dnd.setState(false);
        }
        UPersistent.setBoolean(getActivity(), state,
                               SHARED_PREF_RECEIVE_PUSH_BOOL);
        FTabAlerts.isSwitchMove = true;
        OneSignal.setSubscription(state);
    }

    /**
     * The reverse rule: enabling DND turns pushes on. The from and to rows are visible only while
     * DND is on.
     */
    private void onDNDStateChanged(boolean state) {
        if (state) {
            this.receive_push.setState(true);
        }

        UViews.setVisibility(state,
                             this.from_container,
                             this.to_container);
    }

    /**
     * Formats hh:mm and saves the values under the keys that belong to the label passed in; a view
     * that is neither label only gets text. Example: (9, 5) on from_value shows "09:05" and stores
     * 9 and 5 under the from keys.
     */
    private void setTimeToView(TextView view, int hours, int minutes) {
        view.setText(new StringBuilder().
                append(getDoubleDigits(hours)).
                append(":").
                append(getDoubleDigits(minutes)).
                toString());

        if (view.equals(this.from_value)) {
            UPersistent.setInt(getActivity(), hours,
                               SHARED_PREF_DND_FROM_HOUR_INT);
            UPersistent.setInt(getActivity(), minutes,
                               SHARED_PREF_DND_FROM_MIN_INT);
        } else if (view.equals(this.to_value)) {
            UPersistent.setInt(getActivity(), hours,
                               SHARED_PREF_DND_TO_HOUR_INT);
            UPersistent.setInt(getActivity(), minutes,
                               SHARED_PREF_DND_TO_MIN_INT);
        }
    }
}
