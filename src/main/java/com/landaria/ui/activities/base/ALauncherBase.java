/*
 * Abstract launcher activity that shows a splash fragment while startup runs and then hands off to
 * the main screen. `init` prepares cookies, WebView setup, user and login state and the app rater.
 * It registers CONFIG_CONTINUE as a pending step in `continueFlowHelper` and shows FSplashscreen.
 * When config setup succeeds, that step is marked ready and `continueFlow` routes to the main
 * page, to a push notification's launch URL, or to both. `openUrl` starts AMain when tabs exist,
 * or ALink otherwise, then finishes this activity without animation. Most
 * ISplashscreenCommunicator callbacks are no-ops or fixed answers.
 */
package com.landaria.ui.activities.base;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.landaria.R;
import com.landaria.analytics.HAnalytics;
import com.landaria.apprater.HAppRater;
import com.landaria.config.entities.AppConfig;
import com.landaria.helpers.HContinueFlow;
import com.landaria.loginregister.HUser;
import com.landaria.loginregister.MLogin;
import com.landaria.push.HPush;
import com.landaria.push.MainPageOpened;
import com.landaria.ui.activities.ALink;
import com.landaria.ui.activities.AMain;
import com.landaria.ui.fragments.FSplashscreen;
import com.landaria.ui.fragments.interfaces.ISplashscreenCommunicator;
import com.landaria.utils.UString;
import com.landaria.webview.IUrlNavigation;
import com.landaria.webview.TUrlNavigation;
import com.landaria.webview.WebviewSetup;
import com.landaria.webview.cookies.HCookies;
import com.landaria.webview.cookies.WebkitCookieManagerProxy;
import com.landaria.webview.interfaces.ISlideWebView;

import java.net.CookieHandler;

public abstract class ALauncherBase extends ABase implements ISplashscreenCommunicator {

	/**
	 * Set from the Remote_Configuration_URL extra in `onCreate`. When the extra is absent, the
	 * static keeps whatever value it already had in this process.
	 */
	public static String APPETIZE_REMOTE_URL_OVERRIDE;
	private static final String TAG = UString.makeTag(ALauncherBase.class);

	private HContinueFlow continueFlowHelper = new HContinueFlow();

	private final String BUNDLE_APPETIZE_REMOTE_URL = "Remote_Configuration_URL";

	// ----
	// Supported modals
	// ----

	@Override
	protected boolean supportsLoginModal() {
		// The launcher offers neither modal, so `setContentView` sets up neither.
		return false;
	}

	@Override
	protected boolean supportsWelcomeScreenModal() { return false; }

	// ----
	// Splashscreen fragment
	// ----

	private FSplashscreen mFrag;

	// ----
	// Activity overrides
	// ----

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// init
		setContentView(R.layout.a_launcher);
		if (getIntent().hasExtra(BUNDLE_APPETIZE_REMOTE_URL)) {
			APPETIZE_REMOTE_URL_OVERRIDE = getIntent().getStringExtra(BUNDLE_APPETIZE_REMOTE_URL);
		}

		// Runs after `setContentView` so the fragment container exists for the splash transaction.
		init();
	}

	@Override
	public void onBackPressed() {
		// Special case - support back-press from the 'Config Unavailable' screen
		if (mFrag != null && mFrag.isConfigUnavailableVisible()) {
			// Back exits only while the config-unavailable screen is visible. At any other time
			// the press is ignored.
			super.onBackPressed();  // exit app
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Replacing the stored intent makes `continueFlow` read the extras of the newest launch.
		this.setIntent(intent);
	}

	@Override
	protected boolean shouldCheckLogin() {
		return false;
	}

	// ----
	// ConfigSingleton callbacks
	// ----

	/**
	 * To be invoked once the AppConfig singleton has been successfully instantiated, or failed to instantiate
	 *
	 * @param success true iff the singleton has been successfully instantiated
	 */
	@Override
	public void onConfigSingletonSetupFinished(boolean success) {

		// On failure nothing is done here and the flow does not continue.
		if (success) {
			HAnalytics.instance().setupIds(this);

			// The flow continues only once every registered initialization is ready. `init`
			// registers just CONFIG_CONTINUE, so config success alone is enough.
			continueFlowHelper.setReadyInitialization(HContinueFlow.ContinueInitialization.CONFIG_CONTINUE, null);

			if (continueFlowHelper.isAllInitializationsReady()) {
				continueFlow();
			}
		}
	}

	// ----
	// Splashscreen callbacks
	// ----

	@Override
	public void onSplashscreenFlowFinished() {
		// Currently unused
	}

// ----
// Unused ISplashscreenCommunicator methods
// ----

	@Override
	public boolean canLoadSingleton() {
		return true;
	}

	@Override
	public boolean canDisplayProgressBar() {
		return false;
	}

	@Override
	public void onProgressBarFinished() {
	}

	@Override
	public boolean canLoadUrl(String url, TUrlNavigation navigationType, Fragment callingFragment) {
		return false;
	}

	@Override
	public void loadingUrl(String url, TUrlNavigation navigationType, Fragment callingFragment) {
	}

	@Override
	public void onPageStartedLoading(ISlideWebView webview, String url, Fragment callingFragment) {
	}

	@Override
	public void onPageFinishedLoading(ISlideWebView webview, String url, Fragment callingFragment) {
	}

	@Override
	public void onReceivedError(ISlideWebView webview, int errorCode, String description, String failingUrl, Fragment callingFragment) {

	}

	@Override
	public void pageUnavailablePlaceholderDisplayed(IUrlNavigation.AvailabilityStatus availStatus) {

	}

	@Override
	public boolean isExternalBrowserUrlOpeningAllowed(String urlBeingOpened) {
		// Opening links in an external browser is allowed only when the config does not keep
		// external links in the app.
		return !AppConfig.instance().navigation.openExternalLinksInApp;
	}

	@Override
	public boolean isUrlInAnotherTab(String urlBeingOpened) {
		return false;
	}

	@Override
	public void onHTMLObtained(ISlideWebView webview, String getHTMLResult, Fragment parentFrag) {
	}

	@Override
	public void onShareStarted(String url) {

	}

	@Override
	public void onShareFinished(boolean success) {

	}

	@Override
	public boolean isShareUndergoing() {
		return false;
	}

	@Override
	public boolean isLoginModalShowing() {
		return false;
	}

	@Override
	public void bringToForeground() {
	}

	@Override
	public void sendToBackground() {
	}

	// ----
	// Miscellaneous methods
	// ----

	protected void continueFlow() {
		// For a notification launch, the main page opens first unless it was already opened. The
		// launch URL then opens if present, or the activity finishes. For example, a notification
		// with a launch URL while the main page is already open runs only the second `openUrl`.
		if (getIntent().hasExtra(HPush.EXTRA_FROM_NOTIFICATION)) {
			if(!MainPageOpened.isOpened(getApplicationContext()))
				openMainPage(getIntent());
			if (getIntent().hasExtra(HPush.EXTRA_LAUNCH_URL)) {
				this.openUrl(getIntent(), getIntent().getStringExtra(HPush.EXTRA_LAUNCH_URL));
			} else {
				finish();
			}
		} else {
			openMainPage(getIntent());
		}
	}
	
	private void openMainPage(Intent intent) {
		this.openUrl(intent, AppConfig.instance().general.mainPageURL);
		// Records the opening so later notification launches skip the main page.
		MainPageOpened.opened(getApplicationContext());
	}
	
	private void openUrl(Intent intent, String url) {
		Intent i;
		// If tabs are enabled go to AMain screen.
		if (AppConfig.instance().tab.items.size() != 0) {
			i = new Intent(this, AMain.class);

		} else { // If tabs are disabled go directly to launch page.
			i = new Intent(this, ALink.class);

			i.putExtra(ALinksBase.BUNDLE_URL, url);
			i.putExtra(ALinksBase.BUNDLE_TYPE, TUrlNavigation.INTERNAL);
			i.putExtra(ALinksBase.BUNDLE_FORCE_INHIBIT_SHARE_ON_FIRST, true);
		}
		// `setFlags` replaces any flags. NO_ANIMATION together with `overridePendingTransition(0,
		// 0)` after `finish()` suppresses both transitions.
		i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		// `putExtras` runs after the ALink extras, so launching-intent extras with the same keys
		// overwrite them.
		if (intent != null) i.putExtras(intent);
		startActivity(i);
		finish();
		overridePendingTransition(0, 0);
	}

	private void init() {
		HCookies.enable(getApplicationContext());
		// Installs WebkitCookieManagerProxy as the process-wide `java.net` CookieHandler, which
		// `java.net` connections consult for cookies.
		CookieHandler.setDefault(WebkitCookieManagerProxy.instance());

		// setup right on launch
		WebviewSetup.setupRightOnLaunch(this);

		// sync up data
		HUser.instance().syncWithPersist(this);
		MLogin.instance().initialize(this);

		super.setStatusBarVisibility(false);

		// Fresh launch (user just opened app from home screen icon)
		HAppRater appRater = new HAppRater(this);
		appRater.onFreshLaunch();

		// setup fragment
		this.mFrag = new FSplashscreen();

		// The step is registered before the splash fragment is attached, so it already exists when
		// `onConfigSingletonSetupFinished` marks it ready.
		continueFlowHelper.addInitialization(HContinueFlow.ContinueInitialization.CONFIG_CONTINUE);

		try {
			// A RuntimeException from the transaction is logged, and the splash fragment is then
			// not shown.
			getFragmentManager().beginTransaction().replace(R.id.a_launcher_frag_container, this.mFrag).commit();
		} catch (RuntimeException e) {
			// This quick and temporary catch prevents a crash that shouldn't take place
			Log.e(TAG, e.getMessage());
		}
	}
}
