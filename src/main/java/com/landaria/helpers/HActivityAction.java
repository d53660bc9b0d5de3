/*
 * Opens an email app with a message to the config's contact address and a fixed subject.
 */
package com.landaria.helpers;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.landaria.R;
import com.landaria.config.entities.AppConfig;

public class HActivityAction {

    /**
     * Opens an email to the contact address of the config.
     */
    public static void startSendEmail(Activity activity) {
        if (activity == null) {
            return;
        }
        // ACTION_SENDTO with a mailto URI resolves only to email apps; AppConfig must already hold
        // an instance.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + AppConfig.instance().general.contactEmail));
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.config_unavailable_email_subject));
        try {
            // If no app can handle the intent, the exception is swallowed and nothing happens.
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // no email app
        }
    }
}
