package com.landaria.ui.fragments.bases;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.landaria.interfaces.IOnBackPressed;
import com.landaria.loginregister.HLoginState;
import com.landaria.loginregister.HUser;
import com.landaria.loginregister.ILoginStateChanged;
import com.landaria.loginregister.MLogin;
import com.landaria.ui.fragments.interfaces.IMainCommunicator;
import com.landaria.ui.tabbar.TTabItems;

import java.util.Observable;
import java.util.Observer;

// Tab Fragments Base
public abstract class FTabBase extends Fragment implements IOnBackPressed, ILoginStateChanged, Observer {
	//
	//============================================//
	//---------------- VARIABLES -----------------//
	//============================================//

	// ACTIVITY LISTENER
	protected IMainCommunicator activityListener;

	// LAYOUT ROOT VIEW
	protected View frag_content_view;

	// Tab item the fragment is representing
	protected TTabItems tabItemAnchor;

	/**
	 * Null unless connect is enabled. onResume and update then skip all login handling.
	 */
	protected HLoginState loginStateHandler;

	//
	//********************************************//
	//---------------LIFE CYCLES------------------//
	//********************************************//
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (MLogin.instance().isConnectEnabled()) {
			// Seeded with the login state at creation, for later comparison.
			loginStateHandler = new HLoginState(HUser.instance().isLoggedIn());
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		if (MLogin.instance().isConnectEnabled()) {
			// Observed only between onStart and onStop. This registration must stay paired with
			// the removal in onStop.
			MLogin.instance().addObserver(this);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		if (loginStateHandler != null) {
			// Runs on every resume, because MLogin changes made while stopped are not observed.
			loginStateHandler.handleStateChangeWithHUserIfNecessary(getActivity(), this);
		}
	}

	@Override
	public void onStop() {
		super.onStop();

		if (MLogin.instance().isConnectEnabled()) {
			// Removes the observer so a stopped fragment gets no login updates.
			MLogin.instance().deleteObserver(this);
		}
	}

	//
	//---------------------------------------------//
	//---------- ACTIONS FROM THE ACTIVITY ----------//
	//---------------------------------------------//

	/**
	 * Called when the tab bar state changes; subclasses may override to react to it.
	 */
	public void onTabBarStateChanged(int state, int topMargin, int barH, int shadowH, boolean force) {
	}

	/**
	 * Will send the selected fragment as a parameter and the associated fragment will act differently
	 * depending on if it is the one that will be visible or not. This method was created because
	 * when the tab item selection changes, the fragments in the ViewPager does not change. Only
	 * the getItem() method gets called, so whenever a tab item gets selected and visible, we want to
	 * know and act on it.
	 * @param curVisibleTabContentFrag the fragment that is now visible
	 */
	public void onNewTabContentSelected(Fragment curVisibleTabContentFrag) {
	}
	//
	//------------------------------------------//
	//---------- MANDATORY METHODS -------------//
	//------------------------------------------//
	@SuppressWarnings("deprecation")
	@Override
	public void onAttach(Activity activity) {
		// Both overloads check the host, so a wrong activity fails on whichever one the platform
		// calls.
		super.onAttach(activity);

		if (!(activity instanceof IMainCommunicator)) {
			throw new ClassCastException(activity.toString() + " must implement IMainCommunicator");
		}
		activityListener = (IMainCommunicator) activity;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		if (!(context instanceof IMainCommunicator)) {
			throw new ClassCastException(context.toString() + " must implement IMainCommunicator");
		}
		activityListener = (IMainCommunicator) context;
	}

	//
	//--------------------------------------------//
	//---------- IOnBackPressed METHODS ----------//
	//--------------------------------------------//

	@Override
	public boolean onBackPress() {
		// return true if the back pressed has been used up by our given action
		return false;
	}
	//
	//--------------------------------------------//
	//---------- ILoginStateChanged METHODS ----------//
	//--------------------------------------------//

	@Override
	public void onLoginStateChanged(boolean loggedIn) {
	}
	//
	//------------------------------------------//
	//---------- OBSERVER METHODS -------------//
	//------------------------------------------//
	@Override
	public void update(Observable o, Object arg) {
		// Only Boolean updates from MLogin are handled. Any other source or argument is ignored.
		if ((o instanceof MLogin) && (arg instanceof Boolean) && (loginStateHandler != null)) {
			loginStateHandler.handleStateChangeIfNecessary(getActivity(), (Boolean) arg, this);
		}
	}

	@Nullable
	public String getUrlForWebView() {
		// Null by default. A subclass that hosts a web view overrides this.
		return null;
	}

	public void shouldStartUrlLoadingOnInit() {}

	public void startUrlLoading() {}


	public void markAsFirst() {

	}
}
