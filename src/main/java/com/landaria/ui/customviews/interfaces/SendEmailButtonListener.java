/*
 * The overlay calls this on each click of its email button.
 */
package com.landaria.ui.customviews.interfaces;

public interface SendEmailButtonListener {
    void onSendEmailButtonClicked();
}
