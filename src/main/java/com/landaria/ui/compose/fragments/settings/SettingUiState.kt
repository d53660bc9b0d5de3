/*
 * Holds the settings screen state: whether the notification toggles are enabled, and the tab
 * title.
 */
package com.landaria.ui.compose.fragments.settings

data class SettingUiState(
    val isTogglesEnabled: Boolean = true,
    val tabSettingsTitle: String = "Notifications"
)
