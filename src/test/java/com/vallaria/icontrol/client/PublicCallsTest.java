/*
 * Covers entry points used from outside the screen. config_params in the start intent overrides
 * tvid and tvip and the static stream constants. EventSender's long click reaches a TvPeer as a
 * sendKeySync command. EventUtil turns MotionEvents into relative JSON coordinates and back. It
 * also checks the device name, Clock and MemInfo helpers.
 */
package com.vallaria.icontrol.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Build;
import android.view.MotionEvent;

import com.event.EventSender;
import com.event.EventUtil;
import com.obrotix.BRReceiver;
import com.util.Clock;
import com.util.MemInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class PublicCallsTest {

    @Test
    public void configParamsReplaceTheTvAndStreamSettings() throws Exception {
        // config_params is given alongside plain tvid and tvip extras; the asserts on ip and
        // deviceId show its values win.
        android.content.Intent intent = new android.content.Intent()
                .putExtra("tvid", "old").putExtra("tvip", "127.0.0.8")
                .putExtra("config_params", "{\"ip\":\"127.0.0.5\",\"data\":\"tv-c\",\"video_port\":7070,"
                        + "\"audio_port\":7071,\"mbit\":2048,\"mframe\":30,\"audio\":1}");
        ConnecttionTVActivity2 activity = org.robolectric.Robolectric.buildActivity(ConnecttionTVActivity2.class, intent).setup().get();
        assertEquals("127.0.0.5", activity.ip);
        assertEquals("tv-c", activity.deviceId);
        assertEquals(7070, Constants.VIDEO_PORT);
        assertEquals(7071, Constants.AUDIO_PORT);
        assertEquals(2048, Constants.MBIT);
        assertEquals(30, Constants.MFRAME);
        assertEquals(1, Constants.USE_AUDIO_CAPTURE);
        // No TvPeer.close runs in this test, so the screens and the receiver are shut here
        // directly.
        ExitApplication.getInstance().exit();
        BRReceiver.Instance().close();
    }

    @Test
    public void longClickReachesTheTv() throws Exception {
        TvPeer tv = new TvPeer("tv-l", "127.0.0.1");
        try {
            ControlScreenTest.open(tv, "tv-l");
            EventSender.Instance().onLongClick(66);
            // The long-press command carries the key code together with a presstime of 2000.
            assertTrue(tv.waitFor("{\"sendKeySync\":{\"keycode\":66,\"presstime\":2000}}|", 3000));
        } finally {
            tv.close();
        }
    }

    @Test
    public void touchJsonTurnsBackIntoMotionEventsAtTheSurfaceSize() throws Exception {
        // Written with a point whatever the phone's language.
        Locale.setDefault(Locale.GERMANY);
        MotionEvent down = MotionEvent.obtain(5000, 5000, MotionEvent.ACTION_DOWN, 540, 240, 0);
        MotionEvent up = MotionEvent.obtain(5000, 5120, MotionEvent.ACTION_UP, 270, 480, 0);
        // Coordinates are divided by the given width and height and written with four decimals:
        // 540/1080 = 0.5000 and 240/960 = 0.2500.
        JSONObject downJson = EventUtil.createJsonObjFromMotionEvent(down, 1080, 960);
        assertEquals("0.5000", downJson.getString("x"));
        assertEquals("0.2500", downJson.getString("y"));

        // Converting back multiplies by the target size: 0.5 × 1920 = 960 and 0.25 × 1080 = 270.
        MotionEvent back = EventUtil.createMotionEventFromJsonObj(downJson, 1920, 1080);
        assertEquals(MotionEvent.ACTION_DOWN, back.getAction());
        assertEquals(960f, back.getX(), 0.01f);
        assertEquals(270f, back.getY(), 0.01f);

        JSONArray gesture = new JSONArray().put(downJson).put(EventUtil.createJsonObjFromMotionEvent(up, 1080, 960));
        ArrayList<MotionEvent> events = EventUtil.createMotionEvents(gesture, 1920, 1080);
        assertEquals(2, events.size());
        assertEquals(MotionEvent.ACTION_UP, events.get(1).getAction());
        // The up event at 270,480 over 1080×960 becomes 0.25,0.5, then 0.25 × 1920 = 480 and 0.5 ×
        // 1080 = 540.
        assertEquals(480f, events.get(1).getX(), 0.01f);
        assertEquals(540f, events.get(1).getY(), 0.01f);
        // Down time 5000 and event time 5120 give a 120 ms gap, which survives the round trip.
        assertEquals(120, events.get(1).getEventTime() - events.get(1).getDownTime());
    }

    @Test
    public void deviceFactsClockAndMemory() throws Exception {
        assertEquals(Build.MANUFACTURER + "-" + Build.MODEL, ConnecttionTVActivity2.GetDeviceName());
        assertEquals(Build.VERSION.RELEASE, ConnecttionTVActivity2.getDeviceEdition());

        Clock clock = new Clock();
        // A new Clock reads 0 before start.
        assertEquals(0, clock.getCurrentTime());
        clock.start();
        Thread.sleep(60);
        clock.pause();
        long paused = clock.getCurrentTime();
        // The bound is 50 rather than 60 to allow for sleep and timer granularity.
        assertTrue(paused >= 50);
        Thread.sleep(300);
        // A paused Clock keeps its reading however long it stays paused.
        assertEquals(paused, clock.getCurrentTime());
        clock.start();
        Thread.sleep(30);
        long resumed = clock.getCurrentTime();
        // The 300 ms paused are not counted.
        assertTrue(resumed >= paused + 20 && resumed < paused + 250);
        clock.reset();
        // reset brings the reading back to 0 even after time has been counted.
        assertEquals(0, clock.getCurrentTime());

        // Both memory figures come back as numeric strings; the total must be positive, while
        // unused may be zero.
        assertTrue(Float.parseFloat(MemInfo.getmem_TOLAL()) > 0);
        assertTrue(Float.parseFloat(MemInfo.getmem_UNUSED(RuntimeEnvironment.getApplication())) >= 0);
    }
}
