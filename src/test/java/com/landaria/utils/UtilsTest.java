/*
 * Robolectric tests of small helpers: UPersistent's stored booleans and ints and their defaults,
 * UMisc's MD5 hex digest and colour lightness, and UString.stringsExist.
 */
package com.landaria.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;

import com.landaria.ws.utils.UPersistent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void persistentValuesFallBackToDefaultsAndAreStoredValueFirst() {
        Context ctx = RuntimeEnvironment.getApplication();
        // Nothing has been stored yet, so each getter returns the default it is passed.
        assertTrue(UPersistent.getBoolean(ctx, "flag", true));
        assertEquals(23, UPersistent.getInt(ctx, "hour", 23));

        // The setters take the value before the key, the reverse of the getters.
        UPersistent.setBoolean(ctx, false, "flag");
        UPersistent.setInt(ctx, 7, "hour");
        assertFalse(UPersistent.getBoolean(ctx, "flag", true));
        assertEquals(7, UPersistent.getInt(ctx, "hour", 23));
    }

    @Test
    public void md5AndColorLightness() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", UMisc.md5("abc"));
        assertTrue(UMisc.isColorLight(Color.WHITE));
        // Mid grey #808080 still counts as light.
        assertTrue(UMisc.isColorLight(Color.parseColor("#808080")));
        assertFalse(UMisc.isColorLight(Color.BLACK));
    }

    @Test
    public void stringsExistOnlyWhenAllDo() {
        assertTrue(UString.stringsExist("a", "b"));
        assertFalse(UString.stringsExist("a", ""));
        // A null argument fails the same way as an empty one.
        assertFalse(UString.stringsExist(null, "b"));
    }
}
