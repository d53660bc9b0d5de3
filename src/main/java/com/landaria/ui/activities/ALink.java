/*
 * Adds nothing to ALinksBase, so every behaviour comes from that base class.
 */
package com.landaria.ui.activities;

import com.landaria.ui.activities.base.ALinksBase;

public class ALink extends ALinksBase {
}
