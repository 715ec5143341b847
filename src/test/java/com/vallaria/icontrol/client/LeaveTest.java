/*
 * Opens the control screen five times against one TvPeer and leaves it a different way each round:
 * exit button, first child of the drag layout, back key, disconnect broadcast and stop broadcast.
 * After each round the activity must be finishing and the BRReceiver closed. The TV's reader
 * thread must also see the app's socket reach end of stream. Finally, the recorded screen-status
 * broadcasts must begin with open and end with closed.
 */
package com.vallaria.icontrol.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.obrotix.BRReceiver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LeaveTest {

    private TvPeer tv;

    @After
    public void tearDown() throws Exception {
        tv.close();
    }

    @Test
    public void eachWayOutClosesTheScreenAndStopsTheStream() throws Exception {
        tv = new TvPeer("tv-5", "127.0.0.1");
        // way selects the exit path in the switch below; rounds 0 to 3 have their own case and
        // round 4 falls to default.
        for (int way = 0; way < 5; way++) {
            ConnecttionTVActivity2 activity = ControlScreenTest.open(tv, "tv-5");
            BRReceiver receiver = BRReceiver.Instance();
            switch (way) {
                case 0:
                    activity.findViewById(R.id.exit_btn).performClick();
                    break;
                case 1:
                    ((DragRelativeLayout) activity.findViewById(R.id.drag_layout)).getChildAt(0).performClick();
                    break;
                case 2:
                    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                    // Both halves of the press are dispatched, so handling tied to either the down
                    // or the up action runs.
                    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                    break;
                case 3:
                    activity.sendBroadcast(new Intent("action_disconnect_tv"));
                    Phone.run(100);
                    // The disconnect alone must already finish the activity; the stream is only
                    // checked after the surface callbacks below have run.
                    assertTrue(activity.isFinishing());
                    // The window system then destroys the surface.
                    SurfaceView surface = (SurfaceView) activity.findViewById(R.id.surface_view);
                    // The fake holder keeps the callbacks the screen registered, and calling
                    // surfaceDestroyed on each reproduces the teardown that follows a destroyed
                    // surface.
                    for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
                        callback.surfaceDestroyed(surface.getHolder());
                    }
                    break;
                default:
                    activity.sendBroadcast(new Intent("com.vallaria.icontrol.client.stop"));
                    break;
            }
            // Half a second of looper time lets exit work posted to the main thread run before the
            // checks.
            Phone.run(500);
            assertTrue("way " + way, activity.isFinishing());
            assertTrue("way " + way, receiver.isClosed());
            // appClosed is set on TvPeer's reader thread, so it is polled for up to 5 s rather
            // than read once.
            long end = System.currentTimeMillis() + 5000;
            while (!tv.appClosed && System.currentTimeMillis() < end) {
                Thread.sleep(50);
            }
            assertTrue("way " + way, tv.appClosed);
        }

        // getBroadcastIntents keeps every broadcast of the whole run, so the first status comes
        // from the first opening and the last from the final leave.
        List<Boolean> status = new ArrayList<Boolean>();
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("action_transmit_screen_status".equals(intent.getAction())) {
                status.add(intent.getBooleanExtra("open_status", false));
            }
        }
        assertTrue(status.get(0));
        assertFalse(status.get(status.size() - 1));
    }
}
