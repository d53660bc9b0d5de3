/*
 * A pull-to-refresh layout that explains why the config could not be loaded. A pull runs the
 * listener given to setRefreshListener, and the email button forwards each click to a
 * SendEmailButtonListener. showConfigUnavailable picks the message, stops the spinner and shows
 * the overlay; hideImmediately stops the spinner and removes it.
 */
package com.landaria.ui.customviews;

import android.app.Activity;
import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.landaria.R;
import com.landaria.config.managers.MConfigSingletonBase;
import com.landaria.ui.customviews.interfaces.SendEmailButtonListener;

/**
 * Shown over the splash when the config can't be had: pulled down it retries, and its button
 * writes an email.
 */
public class PageUnavailableOverlayView extends SwipeRefreshLayout {
    private TextView message;
    private SendEmailButtonListener mSendEmailListener;

    public PageUnavailableOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Child views exist only once inflation finishes, so they are looked up here; message
        // stays null before this, and showConfigUnavailable cannot run until then.
        message = (TextView) findViewById(R.id.page_unavailable_message);
        findViewById(R.id.page_unavailable_send_email).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener may be set late or never; a click with none set is ignored.
                if (mSendEmailListener != null) {
                    mSendEmailListener.onSendEmailButtonClicked();
                }
            }
        });
    }

    public void setRefreshListener(OnRefreshListener listener) {
        setOnRefreshListener(listener);
    }

    public void setSendEmailButtonListener(SendEmailButtonListener listener) {
        mSendEmailListener = listener;
    }

    public void showConfigUnavailable(Activity activity, MConfigSingletonBase.ConfigErrorType error) {
        // Only NO_NETWORK gets its own text; every other error type, and null, gets the generic
        // message.
        message.setText(error == MConfigSingletonBase.ConfigErrorType.NO_NETWORK
                ? R.string.config_unavailable_no_network : R.string.config_unavailable);
        // Stops the spinner that a pull started, so a failed retry does not keep spinning.
        setRefreshing(false);
        setVisibility(View.VISIBLE);
    }

    public void hideImmediately() {
        setRefreshing(false);
        setVisibility(View.GONE);
    }

    public boolean isVisible() {
        return getVisibility() == View.VISIBLE;
    }
}
