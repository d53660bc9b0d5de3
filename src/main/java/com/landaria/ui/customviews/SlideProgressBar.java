/*
 * A horizontal progress bar fixed to 0 to 100 that tells its listener the first time a set value
 * reaches 100. Later values, even another 100, tell it nothing.
 */
package com.landaria.ui.customviews;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The splash's horizontal progress, 0 to 100. Its listener hears once, when it reaches 100.
 */
public class SlideProgressBar extends ProgressBar {

    public interface ISlideProgressBar {
        void onProgressBarFinished();
    }

    private ISlideProgressBar mListener;
    private boolean mFinished = false;

    public SlideProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        setMax(100);
    }

    public void setProgressListener(ISlideProgressBar listener) {
        mListener = listener;
    }

    public void setProgressColor(int color) {
        setProgressTintList(ColorStateList.valueOf(color));
    }

    @Override
    public synchronized void setProgress(int progress) {
        // Only the shown value is clamped; the check below uses the raw value, so 150 shows as 100
        // and still finishes the bar.
        super.setProgress(Math.max(0, Math.min(100, progress)));
        if (progress >= 100 && !mFinished) {
            // It is set before the callback and never reset, so it fires at most once per bar
            // instance.
            mFinished = true;
            // A bar that reaches 100 with no listener still counts as finished, so a listener set
            // afterwards is never told.
            if (mListener != null) {
                mListener.onProgressBarFinished();
            }
        }
    }

    public void finishLoadingImmediately() {
        setProgress(100);
    }
}
