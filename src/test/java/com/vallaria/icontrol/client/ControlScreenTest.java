/*
 * Drives the TV control screen against a TvPeer on loopback. open connects the screen, and the
 * test then feeds three text frames to a fake decoder registered with ShadowMediaCodec. It next
 * checks that each button, the drag layout's second child, taps on the video surface and a swipe
 * beside it each send the expected JSON message. Finally it checks that a heartbeat arrives.
 * Messages are matched as text ending in a pipe, and tv.received is emptied between checks so each
 * wait sees only new output.
 */
package com.vallaria.icontrol.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.cyvavex.VideoClientHandler;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaCodec;

import java.nio.ByteBuffer;

@RunWith(RobolectricTestRunner.class)
public class ControlScreenTest {

    private TvPeer tv;

    @After
    public void tearDown() throws Exception {
        tv.close();
    }

    static ConnecttionTVActivity2 open(TvPeer tv, String id) throws Exception {
        Phone.setWifi(RuntimeEnvironment.getApplication(), true, "127.0.0.2");
        Constants.VIDEO_PORT = tv.port();
        Intent intent = new Intent().putExtra("tvid", id).putExtra("tvip", "127.0.0.1");
        ConnecttionTVActivity2 activity = Robolectric.buildActivity(ConnecttionTVActivity2.class, intent).setup().get();
        SurfaceView surface = (SurfaceView) activity.findViewById(R.id.surface_view);
        // The window system creates the surface.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        // A key pressed while connecting arrives once the connection is up.
        activity.findViewById(R.id.iv_tv_ok).performClick();
        // accept is called only after the click, so the key is queued while no connection exists
        // yet.
        tv.accept();
        // Key code 23 is KEYCODE_DPAD_CENTER, the code the OK button must send.
        assertTrue(tv.waitFor("{\"sendKeyDownUpSync\":23}|", 5000));
        // Emptying the buffer makes later waits match only new messages.
        tv.received.setLength(0);
        return activity;
    }

    static void touch(android.view.View view, int action, float x, float y) throws Exception {
        // The screen drops a touch in the same millisecond as the previous one.
        Thread.sleep(2);
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void streamsFramesAndSendsKeysAndTouches() throws Exception {
        final StringBuffer decoded = new StringBuffer();
        // The fake decoder appends every input byte as a char, so frames sent as ASCII text can be
        // checked in order on the decoded string.
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(1024, 1024,
                new ShadowMediaCodec.CodecConfig.Codec() {
                    public void process(ByteBuffer in, ByteBuffer out) {
                        while (in.hasRemaining()) {
                            decoded.append((char) in.get());
                        }
                    }
                }));
        tv = new TvPeer("tv-4", "127.0.0.1");
        ConnecttionTVActivity2 activity = open(tv, "tv-4");
        tv.frame(2, "config;");
        tv.frame(1, "frame1;");
        tv.frame(0, "frame2;");
        long end = System.currentTimeMillis() + 5000;
        // Pumps the main looper in 50 ms steps for up to 5 s, until the last frame has been
        // decoded.
        while (decoded.indexOf("frame2;") < 0 && System.currentTimeMillis() < end) {
            Phone.run(50);
        }
        // The three frames must reach the decoder contiguously and in the order they were sent.
        assertTrue(decoded.toString(), decoded.indexOf("config;frame1;frame2;") >= 0);

        // Each pair is a view id and the Android key code it must send: 19 up, 21 left, 23 center,
        // 22 right, 20 down, 4 back, 82 menu and 3 home, with two different views both sending 4.
        int[][] keys = {{R.id.iv_tv_up, 19}, {R.id.iv_tv_left, 21}, {R.id.iv_tv_ok, 23}, {R.id.iv_tv_right, 22},
                {R.id.iv_tv_down, 20}, {R.id.iv_tv_back, 4}, {R.id.tv_menu_btn, 82}, {R.id.tv_home_btn, 3}, {R.id.tv_bakc_btn, 4}};
        for (int[] key : keys) {
            activity.findViewById(key[0]).performClick();
            assertTrue("key " + key[1], tv.waitFor("{\"sendKeyDownUpSync\":" + key[1] + "}|", 3000));
            tv.received.setLength(0);
        }
        DragRelativeLayout drag = (DragRelativeLayout) activity.findViewById(R.id.drag_layout);
        // The drag layout's second child must act as a back button and send key 4.
        drag.getChildAt(1).performClick();
        assertTrue(tv.waitFor("{\"sendKeyDownUpSync\":4}|", 3000));

        SurfaceView surface = (SurfaceView) activity.findViewById(R.id.surface_view);
        int w = surface.getWidth();
        int h = surface.getHeight();
        // Points are sent as fractions of the surface size with four decimals, so w / 2 and h / 4
        // become 0.5000 and 0.2500; a zero size would make this impossible.
        assertTrue(w > 0 && h > 0);
        // A cancelled gesture is dropped, so the next one is sent with its own two points alone.
        touch(surface, MotionEvent.ACTION_DOWN, 0, 0);
        touch(surface, MotionEvent.ACTION_CANCEL, 0, 0);
        touch(surface, MotionEvent.ACTION_DOWN, w / 2f, h / 4f);
        touch(surface, MotionEvent.ACTION_UP, w / 2f, h / 4f);
        assertTrue(tv.received.toString(), tv.waitFor("{\"sendPointerSync\":[{", 3000)
                && tv.waitFor("\"x\":\"0.5000\",\"y\":\"0.2500\"}]}|", 3000));
        // Splitting on getDownTime gives one more piece than there are matches, so 3 means exactly
        // two points were sent: the down and up of the second gesture.
        assertEquals(tv.received.toString(), 3, tv.received.toString().split("getDownTime").length);

        // A swipe to the right on the screen beside the video.
        long now = SystemClock.uptimeMillis();
        // A 190 px move to the right along y 5 counts as a swipe and must send key 22, DPAD_RIGHT.
        activity.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 5, 0));
        activity.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 200, 5, 0));
        assertTrue(tv.waitFor("{\"sendKeyDownUpSync\":22}|", 3000));

        tv.received.setLength(0);
        // After clearing, a heartbeat must still arrive within 4 s.
        assertTrue(tv.waitFor(Constants.HEART_BEAT + "|", 4000));
    }
}
