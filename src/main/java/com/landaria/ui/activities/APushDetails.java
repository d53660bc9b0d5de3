/*
 * Adds nothing to APushDetailsBase, so every behaviour comes from that base class.
 */
package com.landaria.ui.activities;

import com.landaria.ui.activities.base.APushDetailsBase;

public class APushDetails extends APushDetailsBase {
}
