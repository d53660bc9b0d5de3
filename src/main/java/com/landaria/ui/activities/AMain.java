/*
 * Adds nothing to AMainBase, so every behaviour comes from that base class.
 */
package com.landaria.ui.activities;

import com.landaria.ui.activities.base.AMainBase;

public class AMain extends AMainBase {
}
