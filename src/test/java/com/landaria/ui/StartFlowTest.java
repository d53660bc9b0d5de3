package com.landaria.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.landaria.ui.activities.ALauncher;
import com.landaria.ui.activities.AMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {

    @Test
    public void launcherWithTabsOpensMain() {
        ActivityController<ALauncher> launcher = Robolectric.buildActivity(ALauncher.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(launcher.get()).getNextStartedActivity();
        assertEquals(AMain.class.getName(), next.getComponent().getClassName());
    }
}
