/*
 * Exercises the login flow. The @Before method turns login on, shows the modal on start and hides
 * the connect screen's back button, so every test starts from that setup. Tests drive the modal
 * web view and its JavaScript bridge, the site plugin's user check, logout URLs, the separate
 * login screen, URL pattern matching and the login-state listener. A login shows up as HUser's
 * state and as a members tag line under the OneSignal tag.
 */
package com.landaria.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.landaria.AppTestBase;
import com.landaria.R;
import com.landaria.loginregister.FormSubmitSlideBridge;
import com.landaria.loginregister.HLoginState;
import com.landaria.loginregister.HUser;
import com.landaria.loginregister.ILoginStateChanged;
import com.landaria.loginregister.MLogin;
import com.landaria.ui.activities.ALogin;
import com.landaria.ui.activities.AMain;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTestBase {
    /**
     * Local base URL that the login, logout and welcome URLs are built on.
     */
    private static final String SITE = "http://127.0.0.1:8765";

    @Before
    public void loginOnStart() {
        part("Login").addProperty("Login_Enabled", true);
        part("Login").addProperty("Show_Login_On_Start", true);
        part("Login").addProperty("Show_Connect_Screen_Back_Button", false);
    }

    private WebView modalWebView(Activity activity) {
        return (WebView) activity.findViewById(R.id.login_modal_webview);
    }

    /**
     * The modal counts as shown when the web view's parent view is VISIBLE.
     */
    private boolean modalShows(Activity activity) {
        return ((View) modalWebView(activity).getParent()).getVisibility() == View.VISIBLE;
    }

    @Test
    public void theModalOnStartLogsTheUserInThroughTheSitesForm() throws Exception {
        AMain main = (AMain) launch();
        assertTrue(modalShows(main));
        // While the modal is up on start, the splash stays hidden.
        assertEquals(View.GONE, main.findViewById(R.id.splashscreen_frag_container).getVisibility());

        WebView modal = modalWebView(main);
        ((FormSubmitSlideBridge) shadowOf(modal).getJavascriptInterface("formSubmitSlideBridge")).onLoginFormSubmitted("42");
        // The log is cleared after the submit, so the first OneSignal line comes from the page
        // that completes the login.
        ShadowLog.clear();
        clickLink(modal, SITE + "/welcome?ok=1");

        assertTrue(HUser.instance().isLoggedIn());
        assertFalse(modalShows(main));
        // the screen reloads behind a splash
        assertEquals(View.VISIBLE, main.findViewById(R.id.splashscreen_frag_container).getVisibility());
        assertTrue(ShadowLog.getLogsForTag("OneSignal").get(0).msg.contains("{\"members\":\"on\"}"));
    }

    @Test
    public void theSitesPluginHeaderLogsTheUserInAtStart() throws Exception {
        // With the plugin available and the site reporting a user, launch logs that user in and
        // shows no modal.
        part("General").addProperty("Plugin_Available", true);
        siteUser = "ann";
        AMain main = (AMain) launch();
        assertEquals("ann", HUser.instance().getMlPluginUserId());
        assertFalse(modalShows(main));

        // the site answers before the main screen resumes
        HUser.instance().setMlPluginIdentifier(main, null);
        // The identifier is cleared, and the screen is only created and then left for half a
        // second, so the site's answer comes before start and resume. The user id must still be
        // set afterwards.
        ActivityController<AMain> early = Robolectric.buildActivity(AMain.class).create();
        Thread.sleep(500);
        early.start().resume();
        settle();
        assertEquals("ann", HUser.instance().getMlPluginUserId());
    }

    @Test
    public void aLogoutCompleteUrlLogsOutAndShowsTheModalAgain() throws Exception {
        // The user is already logged in, so no modal shows. Loading the logout-complete URL in the
        // first tab logs out and brings the modal back.
        HUser.instance().setUserId(RuntimeEnvironment.getApplication(), "42");
        AMain main = (AMain) launch();
        assertFalse(modalShows(main));
        clickLink(webViews(main.findViewById(R.id.tab_content_first)).get(0), SITE + "/logged-out");
        assertFalse(HUser.instance().isLoggedIn());
        assertTrue(modalShows(main));
    }

    @Test
    public void theLoginScreenClosesOnSuccessAndSwallowsBackWithoutItsButton() throws Exception {
        launch();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ALogin.class).putExtra("url", SITE + "/login");
        ActivityController<ALogin> controller = Robolectric.buildActivity(ALogin.class, intent);
        // This is set before setup, so the screen is built as not the task root. Back is then
        // swallowed only because the config hides the back button.
        shadowOf(controller.get()).setIsTaskRoot(false);
        ALogin login = controller.setup().get();
        settle();
        login.onBackPressed();
        assertFalse(login.isFinishing());

        WebView webView = webViews(login.findViewById(R.id.a_link_fragment_container)).get(0);
        loadPages(webView);
        // the injected form code reads the login input
        String injected = shadowOf(webView).getLastEvaluatedJavascript();
        assertTrue(injected.contains("var userId = document.getElementById('user_login').value;"));
        assertTrue(injected.contains("formSubmitSlideBridge.onLoginFormSubmitted(userId);"));
        // Reaching the welcome page closes the login screen.
        clickLink(webView, SITE + "/welcome");
        assertTrue(login.isFinishing());
    }

    @Test
    public void loginUrlsAreToldApartByTheConfigsPatterns() throws Exception {
        // The URL patterns come from the config loaded by launch. A news path is not a connect
        // URL, and null is not a logout URL.
        launch();
        MLogin login = MLogin.instance();
        assertTrue(login.isLoginUrl(SITE + "/login?next=/"));
        assertTrue(login.isConnectUrl(SITE + "/register"));
        assertFalse(login.isConnectUrl(SITE + "/news"));
        assertTrue(login.isLoginCompleteUrl(SITE + "/registered"));
        assertTrue(login.isLogoutCompleteUrl(SITE + "/logged-out"));
        assertFalse(login.isLogoutCompleteUrl(null));
    }

    @Test
    public void aLoginStateTellsItsListenerOfChangesOnly() {
        final List<Boolean> heard = new ArrayList<>();
        ILoginStateChanged listener = new ILoginStateChanged() {
            @Override
            public void onLoginStateChanged(boolean isLoggedIn) {
                heard.add(isLoggedIn);
            }
        };
        // The state starts logged out. Reporting false changes nothing, the first true notifies,
        // and the repeated true is ignored.
        HLoginState state = new HLoginState(false);
        state.handleStateChangeIfNecessary(null, false, listener);
        state.handleStateChangeIfNecessary(null, true, listener);
        state.handleStateChangeIfNecessary(null, true, listener);
        assertEquals(1, heard.size());
        // The static last known state follows the change.
        assertTrue(HLoginState.getLastKnownStateOfLogin());
    }
}
