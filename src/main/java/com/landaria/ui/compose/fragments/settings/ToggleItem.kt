/*
 * Holds the identity, label and checked and enabled state of one settings toggle.
 */
package com.landaria.ui.compose.fragments.settings

data class ToggleItem(
    val id: String,
    val title: String,
    var isChecked: Boolean,
    val isEnabled: Boolean = true
)
