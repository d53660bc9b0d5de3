/*
 * Backs a settings screen that shows a list of notification toggles and a menu of actions. The
 * first toggle is a master push switch; after it come tag toggles built from the push-tag config,
 * plus an optional local notification sequence toggle. initSettings runs once from init and again
 * whenever the master switch changes. It combines stored preferences with the system notification
 * permission, fills uiState and rebuilds switchState, then sends the tag states to the push
 * provider. onSwitchChanged applies one toggle, persists it through UPersistent and syncs the
 * provider. onSettingsMenuItemClicked sends each menu item to link opening, config reset or
 * logout.
 */
package com.landaria.ui.compose.fragments.settings

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.core.app.NotificationManagerCompat
import androidx.lifecycle.ViewModel
import com.google.firebase.messaging.FirebaseMessaging
import com.onesignal.OneSignal
import com.landaria.R
import com.landaria.config.entities.AppConfig
import com.landaria.config.entities.ConfSettingsMenuItem
import com.landaria.config.entities.SettingsMenuType
import com.landaria.global.App
import com.landaria.helpers.HPush
import com.landaria.helpers.PushPermissionManager
import com.landaria.loginregister.HUser
import com.landaria.loginregister.ILoginStateChanged
import com.landaria.loginregister.MLogin
import com.landaria.push.PushProvider
import com.landaria.webview.cookies.HCookies
import com.landaria.ws.utils.UPersistent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import org.json.JSONObject

class SettingsViewModel : ViewModel() {

    private val _uiState = MutableStateFlow(SettingUiState())
    val uiState: StateFlow<SettingUiState> = _uiState.asStateFlow()

    /**
     * Read once when the view model is constructed.
     */
    val settingsMenuConfig = AppConfig.instance().settingsMenu

    /**
     * After initSettings, index 0 always holds the master toggle, and togglesStateToPair relies on
     * that. Each reassignment of this Compose state triggers recomposition, and only this class
     * can replace it.
     */
    var switchState by mutableStateOf<List<ToggleItem>>(emptyList())
        private set

    companion object {
        private const val SHARED_PREF_RECEIVE_PUSH_BOOL = "receive_push_bool"
        /**
         * A tag id "news" is stored under the key "tag_news".
         */
        private const val SHARED_PREF_TAG_PREFIX = "tag_"
        private const val DEFAULT_RECEIVE_PUSH = true

        const val appVersion: String = "2.7"

        /**
         * Evaluated once when the companion is initialized; a null config value yields false.
         */
        val shouldShowPoweredByMobiloud: Boolean = AppConfig.instance().general.poweredByMobiLoud ?: false

        /**
         * Returns true only when both the stored preference and the system-level app notification
         * setting are on. For example, a stored true with notifications blocked in system settings
         * gives false.
         */
        private fun isPushesEnabled(context: Context): Boolean {
            val isReceivePref =
                if (!UPersistent.contains(context, SHARED_PREF_RECEIVE_PUSH_BOOL)) {
                    // The first run stores the default through setPushesEnabled, which also
                    // initializes push and opts in; it does not just write the flag.
                    setPushesEnabled(context, DEFAULT_RECEIVE_PUSH)
                    DEFAULT_RECEIVE_PUSH
                } else {
                    UPersistent.getBoolean(context, SHARED_PREF_RECEIVE_PUSH_BOOL)
                }

            val manager = NotificationManagerCompat.from(context)
            val isAppRecievePush = manager.areNotificationsEnabled()

            return isReceivePref && isAppRecievePush
        }

        /**
         * The activity is used only for the non-OneSignal permission prompt, so a null activity
         * skips that prompt.
         */
        private fun setPushesEnabled(context: Context, isChecked: Boolean, activity: Activity? = null) {
            UPersistent.setBoolean(context, isChecked, SHARED_PREF_RECEIVE_PUSH_BOOL)
            if (isChecked) {
                HPush.init(context)
                if (PushProvider.getPushProvider() == PushProvider.OneSignal) {
                    // The opt-in is launched on the main dispatcher and not awaited, so this
                    // function returns before it runs.
                    CoroutineScope(Dispatchers.Main).launch {
                        OneSignal.user.pushSubscription.optIn()
                    }
                } else {
                    activity?.let {
                        PushPermissionManager.requestPushPermission(activity)
                    }
                }
            } else {
                HPush.clear(context, true)
                if (PushProvider.getPushProvider() == PushProvider.OneSignal) {
                    OneSignal.user.pushSubscription.optOut()
                }
            }
        }

        private fun sendTags(tagsState: List<Pair<String, Boolean>>) {
            HPush.sendTags(tagsState)
        }

        /**
         * Runs in this order: provider logout with the optional callback, then purging the local
         * user, then clearing all cookies.
         */
        private fun onLogout(context: Context, loginStateChangedCallback: ILoginStateChanged? = null) {
            MLogin.performOverrideLogout(context, loginStateChangedCallback)
            HUser.instance().purge(context)
            HCookies.clearAll()
        }

        /**
         * A null toggleId becomes the key "tag_null" through Kotlin string concatenation.
         */
        private fun saveToggleState(context: Context, toggleId: String?, isChecked: Boolean) {
            val key = SHARED_PREF_TAG_PREFIX + toggleId
            UPersistent.setBoolean(context, isChecked, key)
        }

        private fun getToggleState(context: Context, toggleId: String?): Boolean {
            val key = SHARED_PREF_TAG_PREFIX + toggleId
            return UPersistent.getBoolean(context, key, true) // Default all tag toggles to true
        }
    }

    init {
        // The application context has no activity, so the initial build never shows a permission
        // prompt. The `!!` throws if App.get() returns null.
        val context = App.get()!!.applicationContext
        initSettings(context)
    }

    fun initSettings(context: Context, activity: Activity? = null) {
        val isPushesEnabled: Boolean = isPushesEnabled(context)
        val pushText = context.getString(R.string.receive_push_notifications)
        // Every tab whose type is "Alerts" (ignoring case) overrides these defaults, but only with
        // non-empty values. With several such tabs, the last non-empty value wins for each field
        // independently.
        var tabTitle = "Notifications"
        var tabText = pushText
        for (item in AppConfig.instance().tab.items) {
            if (item.tabType.equals("Alerts", ignoreCase = true)) {
                tabTitle =
                    if (item.tabSettingsTitle != null && item.tabSettingsTitle.isNotEmpty()) item.tabSettingsTitle else tabTitle
                tabText =
                    if (item.tabAlertsGeneralSwitchLabel != null && item.tabAlertsGeneralSwitchLabel.isNotEmpty()) item.tabAlertsGeneralSwitchLabel else tabText
            }
        }

        _uiState.value = SettingUiState(isPushesEnabled, tabTitle)

        val updatedToggles = mutableListOf<ToggleItem>()

        // The master toggle's id is the preference key itself, which is how onSwitchChanged
        // recognizes it.
        val generalToggle = ToggleItem(
            SHARED_PREF_RECEIVE_PUSH_BOOL,
            tabText,
            isPushesEnabled
        )
        val baseTagItems = getInitialStatesOfToggleItemsForTags(context)

        // With pushes off, tag toggles are shown unchecked and disabled, but their stored values
        // stay untouched. A stored tag_news=true therefore reappears checked once pushes are
        // turned back on.
        baseTagItems.forEach {
            updatedToggles += if (!isPushesEnabled) {
                it.copy(isChecked = false, isEnabled = false)
            } else {
                it.copy(isEnabled = true)
            }
        }

        switchState = listOf(generalToggle) + updatedToggles

        // For OneSignal, the current tag states are sent first. The user's remote tags are then
        // read, and any key matching no toggle id is passed on for deletion.
        if (PushProvider.getPushProvider() == PushProvider.OneSignal) {
            sendTags(togglesStateToPair(switchState))
            val tags = OneSignal.user.tags
            val tagsJson = JSONObject(tags)
            val tagsToDelete = identifyTagsToDelete(tagsJson, switchState.toList())
            if (tagsToDelete != null) {
                deleteTags(tagsToDelete)
            }
        }

        // Runs on every call, regardless of the provider check above.
        HPush.sendAttributesKlaviyo(togglesStateToPair(switchState))
    }

    /**
     * Collects every received key that matches no toggle id, and returns an empty list when all
     * keys match. For tags {news, old} and toggle ids {receive_push_bool, news}, it returns
     * ["old"].
     */
    fun identifyTagsToDelete(
        receivedTags: JSONObject,
        switchState: List<ToggleItem>
    ): List<String>? {
        val tagsToDelete = mutableListOf<String>()
        for (tagKey in receivedTags.keys()) {
            val containsTag = switchState.any { it.id == tagKey }
            if (!containsTag) {
                tagsToDelete.add(tagKey)
            }
        }
        return tagsToDelete
    }

    fun deleteTags(tagsToDelete: List<String>) {
        if (PushProvider.getPushProvider() == PushProvider.OneSignal) {
            return
        }
        if (tagsToDelete.isNotEmpty()) {
            tagsToDelete.forEach { _ -> OneSignal.user.removeTags(tagsToDelete) }
        }
    }

    /**
     * Deletes the Firebase messaging token asynchronously. Only on success is the stored Klaviyo
     * token overwritten; either outcome is only printed.
     */
    private fun klaviyoUnregisterClientFromPush(context: Context) {
        FirebaseMessaging.getInstance().deleteToken()
            .addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    UPersistent.setString(context, "", HUser.SHARED_PREF_TOKEN_KLAVIYO)
                    println("Token deleted, notifications disabled.")
                } else {
                    println("Failed to delete token.")
                }
            }
    }

    // Convert ToggleItem states to a list of pairs
    private fun togglesStateToPair(switches: List<ToggleItem>): List<Pair<String, Boolean>> {
        // For [master, news=true, sports=false] this yields [("news", true), ("sports", false)].
        return switches
            .slice(1..<switchState.size) // This excludes the first toggle at index 0
            .map { it.id to it.isChecked }
    }

    fun onSwitchChanged(
        context: Context,
        isChecked: Boolean,
        toggleId: String,
        activity: Activity? = null
    ) {
        // Only the item whose id matches gets the new isChecked value. Assigning a new list lets
        // Compose see the change.
        val updatedList = switchState.map {
            if (it.id == toggleId) {
                // Special handling for the specific ID
                if (it.id == "Local_Notification_Sequence_Toggle_Label") {
                    // This toggle's state is also mirrored under its own key.
                    UPersistent.setBoolean(context, isChecked, "switchForLocalNotifications")
                    it.copy(isChecked = isChecked)
                } else {
                    it.copy(isChecked = isChecked)
                }
            } else {
                it
            }
        }
        switchState = updatedList

        // initSettings runs after setPushesEnabled so that isPushesEnabled reads the newly stored
        // flag. The rebuilt switchState then enables or disables the tag toggles to match.
        if (toggleId == SHARED_PREF_RECEIVE_PUSH_BOOL) {
            _uiState.value = _uiState.value.copy(isTogglesEnabled = isChecked)
            setPushesEnabled(context, isChecked, activity)
            UPersistent.setBoolean(context, isChecked, "switchForAllNotifications")
            initSettings(context, activity)
            if (PushProvider.getPushProvider() == PushProvider.Klaviyo) {
                if (!isChecked) {
                    klaviyoUnregisterClientFromPush(context)
                } else {
                    // When re-enabled under Klaviyo, the fresh Firebase token is fetched and
                    // stored.
                    FirebaseMessaging.getInstance().token.addOnSuccessListener { token ->
                        UPersistent.setString(context, token, HUser.SHARED_PREF_TOKEN_KLAVIYO)
                    }
                }
            }
        } else {
            // The state is persisted under its "tag_" key so the next initSettings reloads it.
            saveToggleState(context, toggleId, isChecked)
            sendTags(togglesStateToPair(updatedList))
            HPush.sendAttributesKlaviyo(togglesStateToPair(switchState))
        }
    }

    /**
     * A null openLink or resetMulticonfig turns the matching cases into no-ops; the Boolean
     * returned by openLink is ignored.
     */
    fun onSettingsMenuItemClicked(
        context: Context,
        item: ConfSettingsMenuItem,
        loginStateChangedCallback: ILoginStateChanged?,
        openLink: ((String) -> Boolean)?,
        resetMulticonfig: (() -> Unit)?
    ) {
        when (item.type) {
            SettingsMenuType.INTERNAL -> {
                openLink?.invoke(item.link)
            }

            SettingsMenuType.EXTERNAL -> {
                context.startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(item.link)
                    )
                )
            }

            SettingsMenuType.RESET_CONFIG -> {
                // Logs out first, and only when a user is logged in, before resetting. With a null
                // resetMulticonfig nothing happens, including no logout.
                resetMulticonfig?.let {
                    if (HUser.instance().isLoggedIn) onLogout(context)
                    it.invoke()
                }
            }

            SettingsMenuType.RESET_CONFIG_WITHOUT_CLEARING -> {
                // Resets the config while keeping the login state.
                resetMulticonfig?.invoke()
            }

            SettingsMenuType.LOGOUT -> {
                // Only this path passes the login-state callback; the logout done during
                // RESET_CONFIG passes none.
                onLogout(context, loginStateChangedCallback)
            }

            else -> {}
        }
    }

    // Method to get the initial states of the toggles dynamically from config files
    private fun getInitialStatesOfToggleItemsForTags(context: Context): List<ToggleItem> {
        // Builds one toggle per configured push tag, each with its stored state.
        val listOfToggleStates = AppConfig.instance().pushNotifications.tags.map { toggle ->
            ToggleItem(toggle.id, toggle.label, getToggleState(context, toggle.id))
        }.toMutableList()

        val notificationSequence = AppConfig.instance().notificationSequence
        // The sequence toggle is added only when both config flags are true.
        if (notificationSequence.notificationSequenceToggle && notificationSequence.enableNotificationSequence) {
            val labelId = "Local_Notification_Sequence_Toggle_Label"
            val labelText = notificationSequence.notificationSequenceToggleLabel

            listOfToggleStates.add(
                ToggleItem(
                    labelId,
                    labelText,
                    getToggleState(context, labelId)
                )
            )

            // Also store the toggle states under their own keys
            UPersistent.setBoolean(
                context,
                getToggleState(context, labelId),
                "switchForLocalNotifications"
            )
            UPersistent.setBoolean(
                context,
                isPushesEnabled(context),
                "switchForAllNotifications"
            )
        }

        return listOfToggleStates
    }
}

private fun showGoToSettingsDialog(context: Context) {
    // Opens this app's system notification settings page, passing its package name as an extra;
    // Cancel only dismisses the dialog.
    AlertDialog.Builder(context)
        .setTitle("Notifications Disabled")
        .setMessage("Notifications are turned off for this app. To enable them, go to system settings.")
        .setPositiveButton("Go to Settings") { _, _ ->
            val intent = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
            context.startActivity(intent)
        }
        .setNegativeButton("Cancel", null)
        .show()
}
