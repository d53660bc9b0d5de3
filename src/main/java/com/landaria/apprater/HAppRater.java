/*
 * Counts fresh launches in persistent storage and, once the count reaches the configured
 * threshold, offers a rate dialog until the user answers rate or never. The owning activity calls
 * onFreshLaunch on each fresh start and showDialogIfPossible when it wants to prompt. It also
 * forwards onPause, onResume and onDestroy, so a dialog closed by a pause comes back on resume and
 * none stays open after destroy. onAnswer stores the answer: later resets the count, and rate or
 * never sets a flag that stops every later prompt.
 */
package com.landaria.apprater;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.landaria.R;
import com.landaria.config.entities.ConfAppRater;
import com.landaria.config.entities.AppConfig;
import com.landaria.ws.utils.UPersistent;

/**
 * Asks the user to rate the app once the config's number of fresh launches is reached: rate now
 * (the store page), later (counting starts again) or never.
 */
public class HAppRater {
    /**
     * Keys in UPersistent storage; renaming them loses the stored launch count and answer.
     */
    private static final String PERSIST_LAUNCHES = "app_rater_launches";
    private static final String PERSIST_DONE = "app_rater_done";

    private Activity mActivity;
    private MaterialDialog mDialog;
    /**
     * Set only when onPause closed a showing dialog, and cleared by the next onResume.
     */
    private boolean mShowOnResume = false;

    public HAppRater(Activity activity) {
        mActivity = activity;
    }

    public void onFreshLaunch() {
        // Example: a stored 2 becomes 3; with nothing stored yet, the count starts from 0 and
        // becomes 1.
        UPersistent.setInt(mActivity, UPersistent.getInt(mActivity, PERSIST_LAUNCHES, 0) + 1, PERSIST_LAUNCHES);
    }

    /** A dialog that onPause closed shows again. */
    public void onResume() {
        if (mShowOnResume) {
            mShowOnResume = false;
            showDialogIfPossible();
        }
    }

    public void onPause() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            mShowOnResume = true;
        }
    }

    public void onDestroy() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        mDialog = null;
    }

    /**
     * @return true when the dialog shows
     */
    public boolean showDialogIfPossible() {
        ConfAppRater conf = AppConfig.instance().appRater;
        // Example: with launchesUntilPrompt 3, a count of 2 returns false and a count of 3 shows
        // the dialog. A threshold of 0 shows it on any call until the user answers rate or never.
        if (!conf.isEnabled || UPersistent.getBoolean(mActivity, PERSIST_DONE, false)
                || UPersistent.getInt(mActivity, PERSIST_LAUNCHES, 0) < conf.launchesUntilPrompt) {
            return false;
        }
        // Keeps an already showing dialog rather than opening a second one, and still reports
        // true.
        if (mDialog == null || !mDialog.isShowing()) {
            mDialog = new MaterialDialog.Builder(mActivity)
                    .title(R.string.app_rater_title)
                    .content(R.string.app_rater_content)
                    .positiveText(R.string.app_rater_rate)
                    .neutralText(R.string.app_rater_later)
                    .negativeText(R.string.app_rater_never)
                    .onAny(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            onAnswer(which);
                        }
                    })
                    .show();
        }
        return true;
    }

    private void onAnswer(DialogAction which) {
        // Later restarts the count at 0, so the prompt returns after launchesUntilPrompt more
        // fresh launches.
        if (which == DialogAction.NEUTRAL) {
            UPersistent.setInt(mActivity, 0, PERSIST_LAUNCHES);
            return;
        }
        UPersistent.setBoolean(mActivity, true, PERSIST_DONE);
        if (which == DialogAction.POSITIVE) {
            try {
                // Tries the market scheme first; if no app handles it, the catch opens the store's
                // web page instead.
                mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + mActivity.getPackageName())));
            } catch (ActivityNotFoundException e) {
                mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + mActivity.getPackageName())));
            }
        }
    }
}
