package com.landaria.caching.checklist;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What the splash waits for: keys (page URLs, icon URLs) each with a state and a progress from 0 to
 * 100. The overall progress is their mean; a finished key counts as 100.
 */
public class Checklist {
    private final Map<String, TChecklistState> mStates = new LinkedHashMap<>();
    private final Map<String, Integer> mProgress = new LinkedHashMap<>();
    private IChecklistListener mListener;
    private boolean mCompleted;

    public void setListener(IChecklistListener listener) {
        mListener = listener;
    }

    /**
     * Adds a pending key, or leaves a known one as it is.
     */
    public synchronized int set(String key) {
        if (!mStates.containsKey(key)) {
            mStates.put(key, TChecklistState.PENDING);
            mProgress.put(key, 0);
            mCompleted = false;
        }
        return getProgress();
    }

    /**
     * Sets a key's state and progress, and returns the overall progress. The listener hears once
     * when every key is done.
     */
    public int set(String key, TChecklistState state, int progress) {
        boolean completedNow;
        int overall;
        synchronized (this) {
            mStates.put(key, state);
            mProgress.put(key, state.isDone() ? 100 : Math.max(0, Math.min(100, progress)));
            overall = getProgress();
            completedNow = !mCompleted && isAllDone();
            mCompleted = mCompleted || completedNow;
        }
        if (completedNow && mListener != null) {
            mListener.onChecklistCompleted();
        }
        return overall;
    }

    public synchronized boolean contains(String key) {
        return mStates.containsKey(key);
    }

    public synchronized int getCount() {
        return mStates.size();
    }

    private int getProgress() {
        if (mProgress.isEmpty()) {
            return 100;
        }
        int sum = 0;
        for (int progress : mProgress.values()) {
            sum += progress;
        }
        return sum / mProgress.size();
    }

    private boolean isAllDone() {
        for (TChecklistState state : mStates.values()) {
            if (!state.isDone()) {
                return false;
            }
        }
        return true;
    }
}
