/*
 * Adds nothing to FSplashscreenBase, so all its behaviour comes from that base class.
 */
package com.landaria.ui.fragments;

import com.landaria.ui.fragments.bases.FSplashscreenBase;

public class FSplashscreen extends FSplashscreenBase {
}
