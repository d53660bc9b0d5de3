/*
 * Adds nothing to ALauncherBase, so every behaviour comes from that base class.
 */
package com.landaria.ui.activities;

import com.landaria.ui.activities.base.ALauncherBase;

public class ALauncher extends ALauncherBase {
}
