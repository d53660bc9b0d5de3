package com.landaria.ui.fragments.bases;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.landaria.R;
import com.landaria.config.entities.AppConfig;
import com.landaria.config.entities.ConfStyling;
import com.landaria.config.managers.MConfigSingleton;
import com.landaria.config.managers.MConfigSingletonBase;
import com.landaria.helpers.HActivityAction;
import com.landaria.loginregister.HUser;
import com.landaria.ui.activities.ALauncher;
import com.landaria.ui.activities.base.ALauncherBase;
import com.landaria.ui.activities.base.ALinksBase;
import com.landaria.ui.activities.base.AMainBase;
import com.landaria.ui.customviews.PageUnavailableOverlayView;
import com.landaria.ui.customviews.SlideProgressBar;
import com.landaria.ui.customviews.interfaces.SendEmailButtonListener;
import com.landaria.ui.fragments.interfaces.ICreateViewFragmentListener;
import com.landaria.ui.fragments.interfaces.ISplashscreenCommunicator;
import com.landaria.utils.UString;

import io.fabric.sdk.android.Fabric;

/**
 * Base for the splash screen fragment. The host activity must implement ISplashscreenCommunicator.
 * Creating the view loads the config, the result is reported to the host, and on failure an
 * overlay lets the user pull down to retry.
 */
public abstract class FSplashscreenBase extends Fragment
		implements MConfigSingletonBase.IConfigSingletonSetupListener, SlideProgressBar.ISlideProgressBar, SendEmailButtonListener {
	//
	//============================================//
	//---------------- VARIABLES -----------------//
	//============================================//
	@SuppressWarnings ("unused")
	private static final String TAG = UString.makeTag(FSplashscreenBase.class);
	protected ISplashscreenCommunicator activityListener;

	private MConfigSingleton mConfigSingleton;

	// Util variables
	protected View frag_content_view;
	protected SlideProgressBar progress_bar;
	protected PageUnavailableOverlayView config_unavailable_overlay;
	protected TextView splash_text_view;
	/**
	 * Retry delay in milliseconds, passed to postDelayed, so a pull to retry reloads about one
	 * second later.
	 */
	private final int RETRY_CONFIG_DELAY = 1000;
	//
	//===========================================//
	//------------------HANDLERS-----------------//
	//===========================================//
	/**
	 * Listener for when the SwipeRefresh layout is pulled down to retry
	 * loading the config;
	 */
	private SwipeRefreshLayout.OnRefreshListener mRetryConfigLoading = new SwipeRefreshLayout.OnRefreshListener() {
		@Override
		public void onRefresh( ) {
			//if the overlay is being shown, hide it immediately
			if (config_unavailable_overlay != null) {
				// The overlay is hidden before the delayed reload so it does not stay on screen
				// while the config is loading again.
				config_unavailable_overlay.hideImmediately();
			}
			//we will delay it a second before we reload the config
			if (mRetryConfigHandler != null) {
				mRetryConfigHandler.postDelayed(mRetryConfigRunnable, RETRY_CONFIG_DELAY);
			}
		}
	};
	/**
	 * We will delay it a time to retry loading the config
	 */
	private Handler mRetryConfigHandler = new Handler();
	/**
	 * The retry only reloads while a host is attached, because loadConfig calls the host without a
	 * null check.
	 */
	private Runnable mRetryConfigRunnable = new Runnable() {
		@Override
		public void run( ) {
			//reload the config file by reloading the singleton file
			if (activityListener != null) {
				loadConfig();
			}
		}
	};
	//
	//============================================//
	//--------------OVERRIDE METHODS--------------//
	//============================================//
	//********************************************//
	//---------------LIFE CYCLES------------------//
	//********************************************//
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		//get the root of the fragment
		frag_content_view = inflater.inflate(R.layout.f_splashscreen, container, false);

		//initialize the fragment
		init(frag_content_view);

		// Only these two host types are cast to ICreateViewFragmentListener. Other hosts get no
		// tab bar notice.
		if (getActivity() instanceof AMainBase || getActivity() instanceof ALinksBase) {
			//let the activity know it can prepare the tab bar now
			((ICreateViewFragmentListener) getActivity()).onCreateViewFragmentComplete();
		}

		return frag_content_view;
	}

	/**
	 * Both onAttach overloads are kept so the host check runs whichever one the platform calls. On
	 * newer platforms both run, and the second assignment sets the same listener.
	 */
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		if (!(context instanceof ISplashscreenCommunicator)) {
			throw new ClassCastException(context.toString() + " must implement ISplashscreenCommunicator");
		}
		activityListener = (ISplashscreenCommunicator) context;
	}

	@SuppressWarnings ("deprecation")
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		if (!(activity instanceof ISplashscreenCommunicator)) {
			throw new ClassCastException(activity.toString() + " must implement ISplashscreenCommunicator");
		}
		activityListener = (ISplashscreenCommunicator) activity;
	}

	@Override
	public void onDestroy( ) {
		super.onDestroy();

		// Released and nulled so a UI thread callback still queued finds no singleton and does
		// nothing.
		if (mConfigSingleton != null) {
			mConfigSingleton.release();
			mConfigSingleton = null;
		}

		//stop the retry config loading handler in case it's runnable still exist
		if (mRetryConfigHandler != null) {
			// Drops a pending retry so loadConfig cannot run after the fragment is destroyed.
			mRetryConfigHandler.removeCallbacks(mRetryConfigRunnable);
		}
	}
	//
	//********************************************//
	//---------------HANLDE EVENTS----------------//
	//********************************************//
	@Override
	public void onConfigSingletonSetupSuccess( ) {
		//stop the retry config loading handler in case it's runnable still exist
		mRetryConfigHandler.removeCallbacks(mRetryConfigRunnable);

		//let the activity know the config was set up
		activityListener.onConfigSingletonSetupFinished(true);
		//let them know we're done loading, no need to wait until the whole progress bar is finished
		activityListener.onSplashscreenFlowFinished();
	}

	/**
	 * Always reports to the host first, then cancels any pending retry. The overlay is shown only
	 * when no remote URL override is set.
	 */
	@Override
	public void onConfigSingletonSetupFailed(MConfigSingletonBase.ConfigErrorType error) {
		//let the activity listener know the config could not be set up
		activityListener.onConfigSingletonSetupFinished(false);

		//not able to load config, let them know we're finished loading so they can check
		//if we need to display the unavailable image
		activityListener.onSplashscreenFlowFinished();

		//stop the retry config loading handler in case it's runnable still exist
		mRetryConfigHandler.removeCallbacks(mRetryConfigRunnable);
		//show the page unavailable image if it exists
		if (config_unavailable_overlay != null && !UString.stringExists(ALauncher.APPETIZE_REMOTE_URL_OVERRIDE)) {
			// getActivity() is passed as is and may be null if the fragment has already been
			// detached.
			config_unavailable_overlay.showConfigUnavailable(getActivity(), error);
		}
	}

	/**
	 * Only reached when the progress bar was set up, because init registers this listener only
	 * then.
	 */
	@Override
	public void onProgressBarFinished( ) {
		activityListener.onProgressBarFinished();
	}

	@Override
	public void onSendEmailButtonClicked( ) {
		HActivityAction.startSendEmail(getActivity());
	}
	//
	//********************************************//
	//---------------PUBLIC METHODS---------------//
	//********************************************//
	/**
	 * set the progress of the splashscreen
	 */
	public void setProgress(int newProgress) {
		// Before onCreateView the bar is null, so the value is dropped and the stack trace is
		// printed.
		try {
			progress_bar.setProgress(newProgress);
		}catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	/**
	 * get the current progress of the splashscreen
	 */
	public int getProgress( ) {
		// Returns 0 until the view exists.
		return progress_bar != null ? progress_bar.getProgress() : 0;
	}
	/**
	 * this method can be used to finish the loading immediately, like when a
	 * deeplink has been set
	 */
	public void finishLoadingImmediately() {
		// Does nothing before the view exists.
		if (progress_bar != null) {
			progress_bar.finishLoadingImmediately();
		}
	}

	/**
	 * to check if the error page is visible
	 */
	public boolean isConfigUnavailableVisible( ) {
		return (config_unavailable_overlay != null && config_unavailable_overlay.isVisible());
	}
	//
	//============================================//
	//--------------PRIVATE METHODS---------------//
	//============================================//

	/**
	 * Initialize variables and setup elements
	 */
	private void init(View view) {
		//----------- SETUP -------------//
		//get references to the progress bar
		progress_bar = (SlideProgressBar) view.findViewById(R.id.splashscreen_progress_bar);
		// The overlay is used below without a null check, so f_splashscreen must contain all three
		// ids.
		config_unavailable_overlay = (PageUnavailableOverlayView) view.findViewById(R.id.page_unavailable_overlay_content_view);
		splash_text_view = (TextView) view.findViewById(R.id.splashscreen_text);

		//setup the refresh listener when the config unavailable image is pulled down to retry loading
		//config
		config_unavailable_overlay.setRefreshListener(mRetryConfigLoading);
		config_unavailable_overlay.setSendEmailButtonListener(this);
		//----------- SETUP PROGRESS BAR -------------//
		//only need to setup the progress bar if the listener says we can
		if (activityListener.canDisplayProgressBar()) {
			//style the progress bar
			//let's store a shorter access to the styling attribute of the app config
			ConfStyling styling = AppConfig.instance().styling;
			//we want to first set the progress color of the progress bar
			int progressColor;
			// A configured color string wins. Color.parseColor throws IllegalArgumentException on
			// a malformed value. With none set, a light theme gives white progress on black, and a
			// dark theme gives black on white.
			if (UString.stringExists(styling.splashScreenLoadingProgressColor)) {
				//if there is a defined progress color on the splashscreen, set that
				progressColor = Color.parseColor(styling.splashScreenLoadingProgressColor);
			}else {
				//if there is no progress color set on the splashscreen, set it depending
				//on the theme
				if (ConfStyling.TAndroidTheme.LIGHT.isOfType(AppConfig.instance().styling.androidTheme)) {
					//if the app has a light theme, set the splashscreen progress color to white
					progressColor = Color.WHITE;
				}else {
					//else if the app should have a dark theme, set the splashscreen progress color
					//to black
					progressColor = Color.BLACK;
				}
			}
			//after getting the progress color, let's set it on the progeress bar
			progress_bar.setProgressColor(progressColor);


			//we want to then set the background color
			int progressBgColor;
			// The fallback is the inverse of the progress color, so the bar always contrasts with
			// its track.
			if (UString.stringExists(styling.splashScreenLoadingBackgroundColor)) {
				//if there is a defined progress background color on the splashscreen, set that
				progressBgColor = Color.parseColor(styling.splashScreenLoadingBackgroundColor);
			}else {
				//if there is no progress backgroundcolor set on the splashscreen, set it depending
				//on the theme
				if (ConfStyling.TAndroidTheme.LIGHT.isOfType(AppConfig.instance().styling.androidTheme)) {
					//if the app has a light theme, set the splashscreen progress background color
					// to black
					progressBgColor = Color.BLACK;
				}else {
					//else if the app should have a dark theme,
					// set the splashscreen progress backgroundcolor to white
					progressBgColor = Color.WHITE;
				}
			}
			//after getting the progress background color, let's set it on the progeress bar
			progress_bar.setBackgroundColor(progressBgColor);


			progress_bar.setProgressListener(this);
			// The login message replaces the default text only when it is non-empty. Visibility is
			// decided below.
			if (UString.stringExists(AppConfig.instance().login.loginSuccessMessage)) {
				splash_text_view.setText(AppConfig.instance().login.loginSuccessMessage);
			}
		}
		//----------- SHOW TEXT IF LOGGED IN -------------//
		// Show the text only if the user is logged in.
		if(HUser.instance().isLoggedIn()) {
			// INVISIBLE keeps the text's space, so the layout does not shift with login state.
			splash_text_view.setVisibility(View.VISIBLE);
		} else {
			splash_text_view.setVisibility(View.INVISIBLE);
		}

		//----------- LOAD THE CONFIG SINGLETON -------------//
		loadConfig();
	}

	/**
	 * Does nothing unless the host allows it. The singleton is created once and reused on every
	 * retry, with this fragment as its setup listener.
	 */
	private void loadConfig() {
		//load the config values from the assets config file if we're allowed to
		if (activityListener.canLoadSingleton()) {
			//get config instance, will load the values from the local json file
			if (null == mConfigSingleton) {
				mConfigSingleton = new MConfigSingleton(getActivity());
				mConfigSingleton.setListener(this);
			}

			try {
				// The log runs only when Fabric is initialized, and any exception is printed, so
				// logging never stops the load.
				if(Fabric.isInitialized()) {
					Crashlytics.log("loadConfig :: mConfigSingleton = [" + mConfigSingleton + "]");
				}
			}catch (Exception e) {
				e.printStackTrace();
			}

			//load the config file from the assets config json
			mConfigSingleton.getAssetsFile(new MConfigSingletonBase.IConfigSingletonSetupListener() {
				@Override
				public void onConfigSingletonSetupSuccess( ) {
					try {
						if (Fabric.isInitialized()) {
							Crashlytics.log("onConfigSingletonSetupSuccess :: mConfigSingleton = ["+ mConfigSingleton +"]");
						}
					}catch (Exception e) {
						e.printStackTrace();
					}

					//set up the config singleton on the UI thread
					if (getActivity() != null) {
						// Setup runs on the UI thread. If the activity is gone, the result is
						// ignored.
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run( ) {
								try {
									if (Fabric.isInitialized()) {
										Crashlytics.log("onConfigSingletonSetupSuccess.runOnUiThread :: mConfigSingleton = ["+ mConfigSingleton +"]");
									}
								}catch (Exception e) {
									e.printStackTrace();
								}

								// onDestroy may have nulled the singleton after this runnable was
								// posted.
								if (mConfigSingleton != null) {
									boolean bypassFresh =
											mConfigSingleton.getBypassLocalConfigValueFromPersist(
													getActivity(), false
											);
									// Example: no persisted bypass, remote already loaded once,
									// and no override gives false. Any one of these set gives
									// true.
									boolean done = bypassFresh || !mConfigSingleton.haveLoadedRemoteAtLeastOnce(getActivity());

									//setup the config singleton
									mConfigSingleton.setupConfigSingleton(
											done || UString.stringExists(ALauncherBase.APPETIZE_REMOTE_URL_OVERRIDE)
									);
								}
							}
						});
					}
				}

				@Override
				public void onConfigSingletonSetupFailed(final MConfigSingletonBase.ConfigErrorType error) {
					//report the failure to the fragment on the UI thread
					if (getActivity() != null) {
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run( ) {
								// Routed to the fragment's own failure handler, which reports to
								// the host and shows the overlay.
								FSplashscreenBase.this.onConfigSingletonSetupFailed(error);
							}
						});
					}
				}
			});
		}
		//----------- END CONFIG LOADING -------------//
	}
}
