/*
 * Shows a welcome modal inside the activity's content root, filled from the welcome-screen config
 * on the first show and reused after that. When the screen doesn't support it, showModal returns
 * at once. Each visible show records through MWelcomeScreen that the modal was shown. The confirm
 * button goes to the activity when it implements IRedirect and otherwise hides the modal. A back
 * press hides a visible modal and counts as handled.
 */
package com.landaria.welcome_screen;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.landaria.R;
import com.landaria.config.entities.AppConfig;
import com.landaria.config.entities.ConfWelcomeScreen;
import com.landaria.redirect.IRedirect;
import com.landaria.utils.UString;

/**
 * The welcome modal, with the config's title, message and button. Its button is the screen's
 * confirm; a screen that doesn't support it gets one that never shows.
 */
public class HWelcomeScreen implements IWelcomeScreen {
    private final Activity mActivity;
    private final boolean mSupported;
    /**
     * Null until the first supported show; after that it is only switched between VISIBLE and
     * GONE.
     */
    private View mRoot;

    public static IWelcomeScreen initialize(Activity activity, boolean isSupported) {
        return new HWelcomeScreen(activity, isSupported);
    }

    private HWelcomeScreen(Activity activity, boolean isSupported) {
        mActivity = activity;
        mSupported = isSupported;
    }

    @Override
    public void showModal() {
        if (!mSupported) {
            return;
        }
        // Built only once, so later shows keep the texts the config held at the first show.
        if (mRoot == null) {
            ViewGroup content = (ViewGroup) mActivity.findViewById(android.R.id.content);
            // The content root is passed for layout params but not attached to, so the addView
            // below adds the modal exactly once, on top of the existing content.
            mRoot = LayoutInflater.from(mActivity).inflate(R.layout.welcome_modal, content, false);
            content.addView(mRoot);
            ConfWelcomeScreen conf = AppConfig.instance().welcomeScreen;
            ((TextView) mRoot.findViewById(R.id.welcome_modal_title)).setText(conf.title);
            ((TextView) mRoot.findViewById(R.id.welcome_modal_message)).setText(conf.message);
            Button confirm = (Button) mRoot.findViewById(R.id.welcome_modal_confirm);
            // A null or empty label keeps the layout's default button text.
            if (UString.stringExists(conf.buttonLabel)) {
                confirm.setText(conf.buttonLabel);
            }
            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // On this path the modal does not hide itself; the IRedirect activity decides
                    // what confirm does.
                    if (mActivity instanceof IRedirect) {
                        ((IRedirect) mActivity).onConfirmButtonClicked();
                    } else {
                        hideModal();
                    }
                }
            });
        }
        mRoot.setVisibility(View.VISIBLE);
        // Runs on every visible show, so isModalEnabled returns false after the first show.
        MWelcomeScreen.instance().onModalShown(mActivity);
    }

    @Override
    public void hideModal() {
        if (mRoot != null) {
            mRoot.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onBackPressed(Activity activity) {
        // Only a visible modal takes the back press; otherwise the caller goes on handling it.
        if (mRoot != null && mRoot.getVisibility() == View.VISIBLE) {
            hideModal();
            return true;
        }
        return false;
    }
}
