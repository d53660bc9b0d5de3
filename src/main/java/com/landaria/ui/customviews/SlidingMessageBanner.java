package com.landaria.ui.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.landaria.R;

/**
 * A message over the top of the screen, such as the no-network one.
 */
public class SlidingMessageBanner extends TextView {

    public SlidingMessageBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showNoNetworkMessage() {
        setText(R.string.no_network_message);
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }
}
