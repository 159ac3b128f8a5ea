/*
 * Checks AppContext's preferences through the Robolectric application. The three switches read
 * false and each keeps only its own value. putObject and getObject return a stored MeshShare with
 * its fields, and null for a key never stored. set writes a long as a float in the preferences
 * named after the package.
 */
package com.lannedex.mesh.ble;

import android.content.Context;

import com.lannedex.mesh.ble.bean.MeshShare;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** AppContext's preference rules: the test switches, stored objects, and how values are kept. */
@RunWith(RobolectricTestRunner.class)
public class AppContextTest {

    private final AppContext app = (AppContext) RuntimeEnvironment.getApplication();

    @Test
    public void testSwitchesStartOffAndKeepWhatIsSet() {
        assertFalse(app.enableModifyDeviceType());
        assertFalse(app.enableCollectCommand());
        assertFalse(app.enableTimingByHand());

        app.changeModifyDeviceType(true);
        app.changeTimingByHand(true);

        assertTrue(app.enableModifyDeviceType());
        // Turning the other two switches on leaves enableCollectCommand false, so each switch is
        // stored under its own key.
        assertFalse(app.enableCollectCommand());
        assertTrue(app.enableTimingByHand());
    }

    @Test
    public void objectsComeBackAsStoredAndLongsAreKeptAsFloats() {
        MeshShare share = new MeshShare("Home01", "1234");
        share.setName("Kitchen");
        app.putObject(app, "share", share);

        MeshShare back = app.getObject(app, "share");
        assertEquals("Home01", back.getUserName());
        assertEquals("Kitchen", back.getName());
        assertNull(app.getObject(app, "missing"));

        // 16777217 is 2^24 + 1, which a float cannot hold exactly, so it rounds to 16777216.
        app.set("count", 16777217L);
        // The value is read straight from the preferences file rather than through AppContext, so
        // getFloat only succeeds if a float was written; the delta of 0 demands the rounded value
        // exactly.
        assertEquals(16777216f, app.getSharedPreferences("com.lannedex.mesh.ble", Context.MODE_PRIVATE)
                .getFloat("count", 0), 0);
    }
}
