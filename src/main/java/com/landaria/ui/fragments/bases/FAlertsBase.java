package com.landaria.ui.fragments.bases;

import android.app.Fragment;

import com.landaria.interfaces.IOnBackPressed;

/**
 * A page of the Alerts tab.
 */
public abstract class FAlertsBase extends Fragment implements IOnBackPressed {

    @Override
    public boolean onBackPress() {
        return false;
    }
}
