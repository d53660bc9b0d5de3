package com.landaria.interfaces;

public interface IOnBackPressed {
    /**
     * @return true when the back press was used up
     */
    boolean onBackPress();
}
