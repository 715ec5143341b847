package com.vallaria.icontrol.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obrotix.BRReceiver;
import com.util.NetworkConnectChangedReceiver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DiscoveryTest {

    private TvPeer tv;

    @After
    public void tearDown() throws Exception {
        // Puts back the 7 s timeout and the connected flag, since both are static and would
        // otherwise carry over to later tests.
        Constants.BROADCAST_TIMEOUT = 7 * 1000;
        NetworkConnectChangedReceiver.isWifiConnected = true;
        if (tv != null) {
            tv.close();
        }
        BRReceiver.Instance().close();
    }

    static DeviceConnectDialogActivity launch() throws Exception {
        Phone.setWifi(RuntimeEnvironment.getApplication(), true, "127.0.0.2");
        return Robolectric.buildActivity(DeviceConnectDialogActivity.class).setup().get();
    }

    static String rows(DeviceConnectDialogActivity activity) {
        ListView list = (ListView) activity.findViewById(R.id.lv_devices);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are built directly from the adapter, so the text reflects the list's current
            // data even when nothing has been laid out.
            View row = list.getAdapter().getView(i, null, list);
            // Each row is the model, a space, the address and a semicolon; an empty list gives an
            // empty string.
            sb.append(((TextView) row.findViewById(R.id.device_model)).getText()).append(' ')
                    .append(((TextView) row.findViewById(R.id.tv_devices_name)).getText()).append(';');
        }
        return sb.toString();
    }

    /** Runs the main looper until the list shows the rows, for at most 5 s. */
    static void assertRows(DeviceConnectDialogActivity activity, String expected) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        // Stops as soon as the text matches; if 5 s run out, the assert that follows reports the
        // mismatch.
        while (!expected.equals(rows(activity)) && System.currentTimeMillis() < end) {
            Phone.run(100);
        }
        assertEquals(expected, rows(activity));
    }

    @Test
    public void launcherShowsWifiLine() throws Exception {
        DeviceConnectDialogActivity activity = launch();
        String line = ((TextView) activity.findViewById(R.id.tv_hasWifi)).getText().toString();
        assertTrue(line, line.contains("HomeWifi") && line.contains("127.0.0.2"));
    }

    @Test
    public void listsEachTvOnTheNetworkOnceAndDropsSilentOnes() throws Exception {
        DeviceConnectDialogActivity activity = launch();
        tv = new TvPeer("tv-1", "127.0.0.1");
        // The phone's own address and another network are skipped.
        TvPeer.send("{\"msgType\":1,\"ip\":\"127.0.0.2\",\"data\":\"self\",\"model\":\"Phone\"}");
        TvPeer.send("{\"msgType\":1,\"ip\":\"192.168.1.9\",\"data\":\"far\",\"model\":\"Far\"}");
        // Waiting 1.5 s gives both stray announcements time to be handled, so a wrongly accepted
        // one would appear as an extra row.
        Phone.run(1500);
        assertRows(activity, "Model-tv-1 127.0.0.1;");

        // Shortening the timeout to 1 s lets the silent TV drop out within assertRows' 5 s limit.
        Constants.BROADCAST_TIMEOUT = 1000;
        tv.silence();
        assertRows(activity, "");
    }

    @Test
    public void losingWifiEmptiesTheList() throws Exception {
        DeviceConnectDialogActivity activity = launch();
        tv = new TvPeer("tv-2", "127.0.0.1");
        assertRows(activity, "Model-tv-2 127.0.0.1;");

        // Wi-Fi is turned off first, so a receiver that rereads the state, as
        // NetworkConnectChangedReceiver does, finds it disconnected when the broadcast arrives.
        Phone.setWifi(activity, false, null);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertRows(activity, "");
    }
}
