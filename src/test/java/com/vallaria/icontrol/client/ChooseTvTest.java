/*
 * Checks what happens after a TV is picked from the discovery list. The chosen address, id, port
 * and stream settings must be stored in ZYPreference and the activity must finish. After that
 * comes either a connect broadcast with a toast or, with the mode flag in Constants set, the
 * control screen. A third test covers a TV that is already stored, which the launcher reopens
 * directly unless the intent carries the skip extra. tearDown resets the static flag, the stored
 * TV and the receiver so that no test leaks into the next.
 */
package com.vallaria.icontrol.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.obrotix.BRReceiver;
import com.util.ZYPreference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChooseTvTest {

    private TvPeer tv;

    @After
    public void tearDown() throws Exception {
        // Constants and the BRReceiver singleton are static, and the preferences persist, so all
        // of them are put back here for the next test.
        Constants.HAIER_MODE = false;
        ZYPreference.getInstance(RuntimeEnvironment.getApplication()).clearIp();
        if (tv != null) {
            tv.close();
        }
        BRReceiver.Instance().close();
    }

    /**
     * Shared path for the tests: launches discovery, waits for the fake TV's single row, clicks
     * it, and checks what was stored and that the launcher finishes.
     */
    private DeviceConnectDialogActivity chooseTv() throws Exception {
        DeviceConnectDialogActivity activity = DiscoveryTest.launch();
        tv = new TvPeer("tv-7", "127.0.0.1");
        DiscoveryTest.assertRows(activity, "Model-tv-7 127.0.0.1;");
        ListView list = (ListView) activity.findViewById(R.id.lv_devices);
        // performItemClick needs a row view, so a freshly built one is passed with position and id
        // both 0.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // Lets the main-thread work posted by the click run before the checks.
        Phone.run(100);
        assertTrue(activity.isFinishing());
        ZYPreference pref = ZYPreference.getInstance(activity);
        assertEquals("127.0.0.1", pref.getIp());
        assertEquals("tv-7", pref.getId());
        assertEquals(tv.port(), pref.getVPort());
        assertEquals(307200, pref.getMBit());
        assertEquals(25, pref.getMFrame());
        return activity;
    }

    @Test
    public void choosingSendsTheConnectBroadcast() throws Exception {
        chooseTv();
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The connect broadcast must be the last one sent, so only the final intent is checked.
        Intent connect = sent.get(sent.size() - 1);
        assertEquals("com.dranorio.special.pad.BROADCAST", connect.getAction());
        assertEquals("true", connect.getStringExtra("connect"));
        assertEquals("127.0.0.1", connect.getStringExtra("tvip"));
        // The toast text is compared exactly, so any change to the app's string breaks this test.
        assertEquals("已连接目标电视！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void choosingInHaierModeOpensTheControlScreen() throws Exception {
        // Set before the launch so the click takes the control-screen branch; tearDown clears it
        // again.
        Constants.HAIER_MODE = true;
        DeviceConnectDialogActivity activity = chooseTv();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ConnecttionTVActivity2.class.getName(), started.getComponent().getClassName());
        assertEquals("tv-7", started.getStringExtra("tvid"));
        assertEquals("127.0.0.1", started.getStringExtra("tvip"));
    }

    @Test
    public void aStoredTvReopensTheControlScreenUnlessSkipped() throws Exception {
        // Seeds a stored TV before the launch; its first value, 7000, is expected to end up in
        // Constants.VIDEO_PORT.
        ZYPreference.getInstance(RuntimeEnvironment.getApplication()).store(7000, 7001, 1000, 10, 0, "127.0.0.9", "tv-9");
        // A different value is set first, so the later check proves the launch copied the stored
        // 7000 in.
        Constants.VIDEO_PORT = 6060;
        DeviceConnectDialogActivity activity = DiscoveryTest.launch();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ConnecttionTVActivity2.class.getName(), started.getComponent().getClassName());
        assertEquals("tv-9", started.getStringExtra("tvid"));
        assertEquals("127.0.0.9", started.getStringExtra("tvip"));
        assertEquals(7000, Constants.VIDEO_PORT);
        assertTrue(activity.isFinishing());

        // With the skip extra the launcher stays open, starts nothing and forgets the stored TV,
        // so its address reads back empty.
        Intent skip = new Intent().putExtra(DeviceConnectDialogActivity.PASSIVE_DISCONNECT_SKIP_KEY, true);
        activity = Robolectric.buildActivity(DeviceConnectDialogActivity.class, skip).setup().get();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
        assertEquals("", ZYPreference.getInstance(activity).getIp());
    }
}
