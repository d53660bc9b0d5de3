package com.landaria.ui.compose.fragments.settings

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.provider.Settings

/**
 * Dialog that sends the user to this app's notification settings; Cancel only dismisses it.
 */
private fun showGoToSettingsDialog(context: Context) {
    AlertDialog.Builder(context)
        .setTitle("Notifications Disabled")
        .setMessage("Notifications are turned off for this app. To enable them, go to system settings.")
        .setPositiveButton("Go to Settings") { _, _ ->
            val intent = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
            // The package extra picks which app's page opens.
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
            context.startActivity(intent)
        }
        .setNegativeButton("Cancel", null)
        .show()
}
