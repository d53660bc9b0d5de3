/*
 * Renders the settings screen: an optional back bar, then a scrollable column with a toggle list,
 * an optional link menu and an about footer. State comes from the view model's ui state and switch
 * map, and user actions go back to the view model with the context and the host callbacks. After
 * layout, it picks how to refresh settings when notification permission may have changed. With the
 * OneSignal provider it registers a permission observer; otherwise it watches lifecycle resumes.
 */
package com.landaria.ui.compose.fragments.settings

import android.app.Activity
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.unit.dp
import androidx.core.app.NotificationManagerCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.onesignal.OneSignal
import com.onesignal.notifications.IPermissionObserver
import com.landaria.loginregister.ILoginStateChanged
import com.landaria.push.PushProvider
import com.landaria.ui.compose.components.TopBarCompose
import com.landaria.ui.compose.components.about_app.AboutApp
import com.landaria.ui.compose.components.setting_menu_list.SettingsMenuList
import com.landaria.ui.compose.components.switch_list.SwitchList
import com.landaria.ui.compose.provider.LocalColors

@Composable
fun SettingsScreen(
    modifier: Modifier = Modifier,
    settingsViewModel: SettingsViewModel,
    loginStateChangedCallback: ILoginStateChanged?,
    openLink: ((String) -> Boolean)?,
    resetMulticonfig: (() -> Unit)?,
    onBackButtonPressed: (() -> Boolean)?,
    showBackButton: Boolean
) {
    // collectAsState makes the screen recompose on each uiState emission, so the reads of
    // uiState.value below always see the latest flags and title.
    val uiState = settingsViewModel.uiState.collectAsState()
    val context = LocalContext.current


    Column(modifier = Modifier
        .fillMaxSize()
        .then(modifier)){
        // When showBackButton is false the bar is hidden, but the SwitchList title click still
        // calls onBackButtonPressed.
        if (showBackButton) {
            TopBarCompose(
                backClicked = { onBackButtonPressed?.invoke() },
                backgroundColor = LocalColors.current.background
            )
        }
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(start = 16.dp, end = 16.dp, top = 20.dp, bottom = 8.dp)
        ) {
            // Toggles are disabled while isTogglesEnabled is false; the context is passed both
            // plainly and cast to Activity, which is null when the context is not an Activity.
            SwitchList(
                switchMap = settingsViewModel.switchState,
                isMenuDisabled = !uiState.value.isTogglesEnabled,
                title = uiState.value.tabSettingsTitle,
                onSwitchChange = { isChecked, key -> settingsViewModel.onSwitchChanged(context, isChecked, key, context as? android.app.Activity) },
                onTitleClick = { onBackButtonPressed?.invoke() })

            // The menu appears only when settingsMenuConfig is non-null; clicks forward the login
            // callback, openLink and resetMulticonfig, any of which may be null.
            settingsViewModel.settingsMenuConfig?.let {
                SettingsMenuList(label = it.label, links = it.links, onMenuItemClick = { item -> settingsViewModel.onSettingsMenuItemClicked(context, item, loginStateChangedCallback,openLink, resetMulticonfig)  })
            }

            Spacer(Modifier.weight(1f))
            AboutApp(modifier = Modifier.padding(top = 16.dp), "2.7")
        }
    }

    // Handling permissions expectations for both cases
    if (PushProvider.getPushProvider() == PushProvider.OneSignal) {
        OneSignal.Notifications.addPermissionObserver(object : IPermissionObserver {
            override fun onNotificationPermissionChange(granted: Boolean) {
                settingsViewModel.initSettings(context)
            }
        })
    }
    else {
        val lifecycleOwner = LocalLifecycleOwner.current
        val activity = context as? Activity
        // Keyed on lifecycleOwner, so a new owner disposes the old effect; onDispose removes the
        // observer so it does not outlive this composition.
        DisposableEffect(lifecycleOwner) {
            // Only ON_RESUME counts, such as returning from system settings; the provider and
            // notification state are checked when the event arrives, not at composition.
            val observer = LifecycleEventObserver { _, event ->
                if (event == Lifecycle.Event.ON_RESUME && PushProvider.getPushProvider() == PushProvider.Klaviyo && NotificationManagerCompat.from(
                        context
                    ).areNotificationsEnabled()
                ) {
                    // Unlike the OneSignal path, this passes the activity, which may be null.
                    settingsViewModel.initSettings(context, activity)
                }
            }

            lifecycleOwner.lifecycle.addObserver(observer)

            onDispose {
                lifecycleOwner.lifecycle.removeObserver(observer)
            }
        }
    }
}
