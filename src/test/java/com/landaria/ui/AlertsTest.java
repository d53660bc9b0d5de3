/*
 * Drives the alerts tab under Robolectric. Raw push payloads are fed into the app's extender
 * service, then the main screen is opened on the alerts tab to check the stored push list, the
 * screens a tap starts, the interest toggles, the receive-push setting and the do-not-disturb
 * window. The helpers build a payload, select a tab, and lay out a list so its rows exist, and
 * tests call them in that order before reading views. Subscription calls are checked through the
 * log lines under the OneSignal tag. The log is cleared just before the action under test, so
 * entry 0 belongs to that action.
 */
package com.landaria.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.landaria.AppTestBase;
import com.landaria.R;
import com.landaria.loginregister.HUser;
import com.landaria.push.SlideNotificationExtenderService;
import com.landaria.ui.activities.ALink;
import com.landaria.ui.activities.AMain;
import com.landaria.ui.activities.APushDetails;
import com.landaria.ui.fragments.FAlertsInterests;
import com.landaria.ui.fragments.FAlertsSettings;
import com.landaria.ws.utils.UPersistent;
import com.onesignal.NotificationExtenderService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class AlertsTest extends AppTestBase {
    /**
     * Local base URL that the pushes' page and icon URLs are built on. The first test checks that
     * the host part of it appears in a stored row.
     */
    private static final String SITE = "http://127.0.0.1:8765";

    /** What the push network delivers, handed to the app's extender service. */
    private void deliverPush(String id, String title, long sentMillis, JSONObject data, String largeIcon) throws Exception {
        // The custom block holds the push id under "i" and, only when data is given, the extra
        // data under "a". It then goes into the raw payload as a JSON string, not as a nested
        // object.
        JSONObject custom = new JSONObject().put("i", id);
        if (data != null) {
            custom.put("a", data);
        }
        // The alert text is the title plus " text", which the details screen later shows as its
        // description. google.sent_time is in milliseconds and decides the list order.
        JSONObject raw = new JSONObject().put("custom", custom.toString()).put("title", title)
                .put("alert", title + " text").put("google.sent_time", sentMillis);
        // Without a large icon the raw payload has no "licon" key at all.
        if (largeIcon != null) {
            raw.put("licon", largeIcon);
        }
        // The whole payload travels as one JSON string under the library's payload extra, with its
        // receive action.
        Intent intent = new Intent(NotificationExtenderService.ACTION_RECEIVE)
                .putExtra(NotificationExtenderService.EXTRA_PAYLOAD, raw.toString());
        // Creating the service and starting it with this intent runs the app's push handling
        // inside the test, with no push network involved.
        Robolectric.buildService(SlideNotificationExtenderService.class, intent).create().startCommand(0, 1);
    }

    /**
     * Selecting the tab and then settling lets the tab's fragments attach before the caller reads
     * them. Index 2 is the alerts tab, as the launcher test checks.
     */
    private AMain openTab(int index) throws Exception {
        AMain main = (AMain) launch();
        ((TabLayout) main.findViewById(R.id.tab_bar)).getTabAt(index).select();
        settle();
        return main;
    }

    /**
     * A RecyclerView makes no child views until it is measured and laid out. An exact 720 by 2000
     * pass gives getChildAt the rows the tests read and click.
     */
    private RecyclerView list(Activity activity, int id) {
        RecyclerView list = (RecyclerView) activity.findViewById(id);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 2000);
        return list;
    }

    @Test
    public void storedPushesListNewestFirstOpenTheirPageOrDetailsAndClearAll() throws Exception {
        // The two sent times are 600000 ms (ten minutes) apart. The later p2 must come first in
        // the list, so the list is newest first, not in delivery order.
        deliverPush("p1", "Older", 1500000000123L, new JSONObject().put("url", SITE + "/story"), null);
        deliverPush("p2", "Newer", 1500000600123L, null, SITE + "/icons/big.png");
        AMain main = openTab(2);
        RecyclerView pushes = list(main, R.id.alerts_pushes_list);
        assertEquals(2, pushes.getAdapter().getItemCount());
        // Row 0 is the newer push, with its title as its first text. Row 1 is the older push,
        // which shows the host of its page URL.
        assertEquals("Newer", shownTexts(pushes.getChildAt(0)).get(0));
        assertTrue(shownTexts(pushes.getChildAt(1)).contains("127.0.0.1"));

        // A push with no page URL opens the details screen, carrying its alert text and a date
        // string.
        pushes.getChildAt(0).performClick();
        Intent details = nextStarted();
        assertEquals(APushDetails.class.getName(), details.getComponent().getClassName());
        assertEquals("Newer text", details.getStringExtra("push_details_description"));
        assertNotNull(details.getStringExtra("push_details_DATE"));

        // A push with a page URL opens the link screen on that URL instead.
        pushes.getChildAt(1).performClick();
        Intent link = nextStarted();
        assertEquals(ALink.class.getName(), link.getComponent().getClassName());
        assertEquals(SITE + "/story", link.getStringExtra("url"));

        // The rows empty only after the long press, the clear-all control, the positive button of
        // the confirm dialog, and a settle.
        pushes.getChildAt(0).performLongClick();
        main.findViewById(R.id.alerts_top_tabs_clear_all_dropdown_container).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        settle();
        assertEquals(0, pushes.getAdapter().getItemCount());
    }

    @Test
    public void pushDetailsShowTheirTitleImageDescriptionAndDate() throws Exception {
        // The app is launched first so that it is set up before the details screen is built
        // directly from its extras.
        launch();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), APushDetails.class)
                .putExtra("push_details_title", "Title").putExtra("push_details_description", "Body")
                .putExtra("push_details_DATE", "14-07-2017 02:40").putExtra("push_details_image_url", SITE + "/icons/big.png");
        APushDetails details = Robolectric.buildActivity(APushDetails.class, intent).setup().get();
        settle();
        // The date string is shown exactly as it was passed, not reformatted.
        assertTrue(shownTexts(details.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("Title", "Body", "14-07-2017 02:40")));
        assertNotNull(((ImageView) details.findViewById(R.id.a_push_details_image)).getDrawable());
        // The footer back control finishes the screen.
        details.findViewById(R.id.app_footer_back_container).performClick();
        assertTrue(details.isFinishing());
    }

    @Test
    public void anOpenedPushOpensTheAlertsTabOrItsPage() throws Exception {
        // A launcher intent flagged fromNotification, with no page, must land on tab position 2.
        Intent withoutPage = new Intent(RuntimeEnvironment.getApplication(), com.landaria.ui.activities.ALauncher.class)
                .putExtra("fromNotification", true);
        AMain alerts = (AMain) launch(withoutPage);
        assertEquals(2, ((TabLayout) alerts.findViewById(R.id.tab_bar)).getSelectedTabPosition());

        deliverPush("p1", "With page", 1500000000123L, new JSONObject().put("url", SITE + "/story"), null);
        // Robolectric's notification manager shadow holds what the service posted. The first
        // notification's content intent is the tap, and its saved intent goes back into the
        // service to act as the open.
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        PendingIntent tap = shadowOf(nm).getAllNotifications().get(0).contentIntent;
        Robolectric.buildService(SlideNotificationExtenderService.class, shadowOf(tap).getSavedIntent()).create().startCommand(0, 2);

        // The service then starts the launcher with the page URL as launchUrl.
        Intent launcher = nextStarted();
        assertEquals(SITE + "/story", launcher.getStringExtra("launchUrl"));
        assertTrue(launch(launcher) instanceof AMain);
        // Launching the main screen may start other intents before the link screen. Every queued
        // started intent is drained, and any one that matches is enough.
        boolean linkOpened = false;
        for (Intent next = nextStarted(); next != null; next = nextStarted()) {
            linkOpened |= ALink.class.getName().equals(next.getComponent().getClassName())
                    && (SITE + "/story").equals(next.getStringExtra("url"));
        }
        assertTrue(linkOpened);
    }

    @Test
    public void interestsListTheConfigsTagsForTheUserAndSendEachToggle() throws Exception {
        AMain main = openTab(2);
        ((android.support.v4.view.ViewPager) main.findViewById(R.id.alerts_viewpager)).setCurrentItem(1);
        settle();
        RecyclerView interests = list(main, R.id.alerts_interests_list);
        assertEquals(2, interests.getAdapter().getItemCount());
        assertEquals("Events", shownTexts(interests.getChildAt(1)).get(0));

        ShadowLog.clear();
        interests.getChildAt(1).findViewById(R.id.toggle_view_switch).performClick();
        settle();
        // The toggle sends a tag map whose events key is set to on.
        assertTrue(ShadowLog.getLogsForTag("OneSignal").get(0).msg.contains("{\"events\":\"on\"}"));

        // The test sets the user id and then calls the fragment's login-state callback itself,
        // expecting a third tag row.
        HUser.instance().setUserId(main, "42");
        FAlertsInterests page = (FAlertsInterests) main.getFragmentManager().findFragmentByTag("FAlertsInterests");
        page.updateSwitchListOnLoginStateChanged(true);
        settle();
        assertEquals(3, interests.getAdapter().getItemCount());
    }

    @Test
    public void receivePushOffTurnsTheSubscriptionOff() throws Exception {
        AMain main = openTab(2);
        ((android.support.v4.view.ViewPager) main.findViewById(R.id.alerts_viewpager)).setCurrentItem(2);
        settle();
        ShadowLog.clear();
        main.findViewById(R.id.alerts_settings_receive_push_toggle).findViewById(R.id.toggle_view_switch).performClick();
        assertEquals("setSubscription false", ShadowLog.getLogsForTag("OneSignal").get(0).msg);
        assertFalse(FAlertsSettings.shouldReceivePushNotifs(main));

        // the settings page built again keeps the choice
        openTab(2);
        // The stored choice is still off after the settings page is built again.
        assertFalse(FAlertsSettings.shouldReceivePushNotifs(main));
    }

    @Test
    public void doNotDisturbHoldsWithinItsWindowOnly() {
        Context ctx = RuntimeEnvironment.getApplication();
        // Example at 14:30. The window 15:00 to 14:59 wraps over midnight and holds 14:30. The
        // later window 15:00 to 15:59 does not hold it.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // At hour 23, (hour + 1) % 24 gives 0, so the window still starts at the next hour.
        UPersistent.setInt(ctx, (hour + 1) % 24, "dnd_from_hour_int");
        UPersistent.setInt(ctx, 0, "dnd_from_min_int");
        UPersistent.setInt(ctx, hour, "dnd_to_hour_int");
        UPersistent.setInt(ctx, 59, "dnd_to_min_int");
        // Before dnd_bool is set true, the mode is off even though now lies inside the window.
        assertFalse(FAlertsSettings.isInDNDMode(ctx));
        UPersistent.setBoolean(ctx, true, "dnd_bool");
        // from the next hour round to the end of this one
        assertTrue(FAlertsSettings.isInDNDMode(ctx));
        // a window of one other hour
        UPersistent.setInt(ctx, (hour + 1) % 24, "dnd_to_hour_int");
        assertFalse(FAlertsSettings.isInDNDMode(ctx));
    }
}
