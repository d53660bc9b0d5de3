package com.landaria.ui.fragments.interfaces;

/**
 * Told by the splash fragment once its view exists.
 */
public interface ICreateViewFragmentListener {
    void onCreateViewFragmentComplete();
}
