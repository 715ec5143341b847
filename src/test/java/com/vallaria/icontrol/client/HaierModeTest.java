/*
 * Drives the control screen with the Haier flag on against a TvPeer, checking three things. The
 * menu toggle shows and hides the menu, flips its background and starts DialogOptionsActivity.
 * Each options button makes the TV receive one key command. A clearip broadcast empties the stored
 * IP.
 */
package com.vallaria.icontrol.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.util.ZYPreference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HaierModeTest {

    private TvPeer tv;

    @After
    public void tearDown() throws Exception {
        // Constants.HAIER_MODE is static and outlives the test, so leaving it true would carry
        // into later tests run in the same process.
        Constants.HAIER_MODE = false;
        tv.close();
    }

    @Test
    public void menuToggleAndOptionsReachTheTv() throws Exception {
        Constants.HAIER_MODE = true;
        tv = new TvPeer("tv-h", "127.0.0.1");
        ConnecttionTVActivity2 activity = ControlScreenTest.open(tv, "tv-h");
        View toggle = activity.findViewById(R.id.menu_toggle_btn);
        View menu = activity.findViewById(R.id.menu_layout);
        assertEquals(View.VISIBLE, toggle.getVisibility());
        toggle.performClick();
        assertEquals(View.VISIBLE, menu.getVisibility());
        assertEquals(R.drawable.left_n, shadowOf(toggle.getBackground()).getCreatedFromResId());
        // Only the first click starts the options activity; its intent is kept so the activity can
        // be built by hand below, since Robolectric records started activities without launching
        // them.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(DialogOptionsActivity.class.getName(), started.getComponent().getClassName());
        toggle.performClick();
        assertEquals(View.GONE, menu.getVisibility());
        assertEquals(R.drawable.right_n, shadowOf(toggle.getBackground()).getCreatedFromResId());

        DialogOptionsActivity options = Robolectric.buildActivity(DialogOptionsActivity.class, started).setup().get();
        // Each row pairs a button id with the key code the TV must then receive as a
        // sendKeyDownUpSync command.
        int[][] buttons = {{R.id.imv_dialog_option_1, 25}, {R.id.imv_dialog_option_2, 24}, {R.id.imv_dialog_option_3, 82},
                {R.id.imv_dialog_option_4, 3}, {R.id.imv_dialog_option_5, 4}};
        for (int[] button : buttons) {
            options.findViewById(button[0]).performClick();
            Phone.run(50);
            // Each command ends with a "|" separator; the buffer is cleared after every match so
            // the next wait only sees text written after its own click.
            assertTrue("key " + button[1], tv.waitFor("{\"sendKeyDownUpSync\":" + button[1] + "}|", 3000));
            tv.received.setLength(0);
        }
        assertTrue(ShadowToast.shownToastCount() > 0);

        ZYPreference pref = ZYPreference.getInstance(RuntimeEnvironment.getApplication());
        // An IP and id are stored first, so the empty value read afterwards shows that the
        // broadcast cleared it.
        pref.store(6060, 6061, 1, 1, 0, "127.0.0.1", "tv-h");
        activity.sendBroadcast(new Intent("com.vallaria.icontrol.client.clearip"));
        Phone.run(100);
        assertEquals("", pref.getIp());
    }
}
