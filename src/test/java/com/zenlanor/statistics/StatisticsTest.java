/*
 * Checks CYAgent's session, event and page posting end to end against a StatsPeer HTTPS server.
 * setUp starts each test with no session, fixed app and channel ids and a launched agent. Posts
 * come from a background thread, so tests wait on server.next and on the event table draining.
 * tearDown drains that table before stopping the server, so a post in flight cannot land in the
 * next test's queue.
 */
package com.zenlanor.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.telephony.TelephonyManager;

import com.tendcloud.tenddata.TCAgent;
import com.vallaria.icontrol.client.Phone;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {

    private StatsPeer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = new StatsPeer();
        context = RuntimeEnvironment.getApplication();
        // SESSION_ID is static; nulling it makes the first resume behave as in a fresh process.
        CYAgent.SESSION_ID = null;
        CYAgent.setAppId("app-1");
        CYAgent.setChannelId("ch-1");
        CYAgent.launchApp(context);
    }

    @After
    public void tearDown() throws Exception {
        // Lets the work thread finish before the next test.
        waitForEmptyTable(context);
        Thread.sleep(300);
        server.stop();
    }

    /**
     * Fails unless the post holds exactly one event, showing the events in the message when it
     * does not.
     */
    static JSONObject onlyEvent(JSONObject post) throws Exception {
        JSONArray events = post.getJSONArray("events");
        assertEquals(events.toString(), 1, events.length());
        return events.getJSONObject(0);
    }

    /**
     * The table empties as the work thread posts; this polls for up to 5 s, then fails if rows
     * remain.
     */
    static void waitForEmptyTable(Context context) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (new DBManager(context).getCount() > 0 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals(0, new DBManager(context).getCount());
    }

    @Test
    public void sessionsStartStopAndTimeOut() throws Exception {
        CYAgent.onResume(context);
        JSONObject post = server.next();
        JSONObject start = onlyEvent(post);
        assertEquals("start", start.getString("currentEvent"));
        assertEquals("1", start.getString("isFirst"));
        String session = start.getString("sessionId");
        assertEquals(32, session.length());
        JSONObject device = post.getJSONObject("device");
        assertEquals("app-1", device.getString("appid"));
        assertEquals("ch-1", device.getString("channel"));
        assertEquals("android", device.getString("platform"));
        // The device guid is TCAgent's device id, and getDeviceUUID returns that same value.
        assertEquals(TCAgent.getDeviceId(context), device.getString("guid"));
        assertEquals(TCAgent.getDeviceId(context), CYAgent.getDeviceUUID(context));
        waitForEmptyTable(context);

        // A pause posts nothing; it caches a stop event carrying the current session.
        CYAgent.onPause(context);
        Event stop = PreferenceUtil.getCacheEvent(context);
        assertEquals("stop", stop.getCurrentEvent());
        assertEquals(session, stop.getSessionId());
        // Resuming soon after the pause keeps the session and posts nothing.
        CYAgent.onResume(context);
        Thread.sleep(300);
        assertTrue(server.posts.isEmpty());
        assertEquals(session, CYAgent.SESSION_ID);

        // Paused 60 s ago, with a page event of that session waiting; a second later, so that the
        // new session id differs.
        Thread.sleep(1000);
        // Event times are in seconds; backdating the cached stop by 60 s makes the next resume
        // treat the session as ended.
        stop.setEventTime(String.valueOf(System.currentTimeMillis() / 1000 - 60));
        PreferenceUtil.setCacheEvent(context, stop);
        Event page = new Event();
        page.setSessionId(session);
        page.setPageid("0");
        page.setPrepageid("home");
        // A page event of the old session is stored so the ending session has something waiting to
        // flush.
        PreferenceUtil.setPageEvent(context, page);
        CYAgent.onResume(context);
        // The old session is flushed in order: its waiting page event, then its stop, then a new
        // start with isFirst 0, after which the cached stop is gone.
        assertEquals("home", onlyEvent(server.next()).getString("prepageid"));
        assertEquals("stop", onlyEvent(server.next()).getString("currentEvent"));
        JSONObject next = onlyEvent(server.next());
        assertEquals("start", next.getString("currentEvent"));
        assertEquals("0", next.getString("isFirst"));
        assertNotEquals(session, next.getString("sessionId"));
        assertNull(PreferenceUtil.getCacheEvent(context));

        // A second later, once the last post has run: a new process within the timeout closes the
        // cached session too.
        Thread.sleep(1000);
        CYAgent.onPause(context);
        // Nulling SESSION_ID mimics a new process; the stop cached a moment ago is still posted
        // before the new start.
        CYAgent.SESSION_ID = null;
        CYAgent.onResume(context);
        assertEquals("stop", onlyEvent(server.next()).getString("currentEvent"));
        assertEquals("start", onlyEvent(server.next()).getString("currentEvent"));
    }

    @Test
    public void withoutAppIdTheSessionIdIsEmpty() throws Exception {
        // A null app id gives an empty session id, both in the post and in SESSION_ID.
        CYAgent.setAppId(null);
        CYAgent.onResume(context);
        assertEquals("", onlyEvent(server.next()).getString("sessionId"));
        assertEquals("", CYAgent.SESSION_ID);
    }

    @Test
    public void withoutPhoneStateTheDeviceIsStillPosted() throws Exception {
        // READ_PHONE_STATE is removed from the requested permissions and denied in the telephony
        // shadow, so the device block must carry empty imei and sim.
        PackageInfo info = shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName());
        info.requestedPermissions[Arrays.asList(info.requestedPermissions).indexOf(Manifest.permission.READ_PHONE_STATE)] = null;
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        Phone.setWifi(context, true, "127.0.0.2");
        CYAgent.onEvent(context, "e");
        JSONObject device = server.next().getJSONObject("device");
        assertEquals("", device.getString("imei"));
        assertEquals("", device.getString("sim"));
    }

    @Test
    public void definedAndModuleEventsArePosted() throws Exception {
        // A plain id posts a define event; with a map, the params travel as a JSON string inside
        // the event, parsed back below.
        CYAgent.onEvent(context, "e1");
        JSONObject e1 = onlyEvent(server.next());
        assertEquals("define", e1.getString("currentEvent"));
        assertEquals("e1", e1.getString("defineId"));

        Map<String, String> params = new HashMap<String, String>();
        params.put("k", "v");
        CYAgent.onEvent(context, "e2", params);
        JSONObject e2 = onlyEvent(server.next());
        assertEquals("e2", e2.getString("defineId"));
        assertEquals("v", new JSONObject(e2.getString("params")).getString("k"));

        // onMoudleEvent posts a module event with the id and count as given.
        CYAgent.onMoudleEvent(context, "m1", "3");
        JSONObject module = onlyEvent(server.next());
        assertEquals("module", module.getString("currentEvent"));
        assertEquals("m1", module.getString("moduleid"));
        assertEquals("3", module.getString("modulecnt"));
        waitForEmptyTable(context);
    }

    @Test
    public void pagesArePostedWithDurationAndPreviousPage() throws Exception {
        CYAgent.onPageStart("p1");
        CYAgent.onPageEnd("p1");
        // Ending p1 posts it and makes it the previous page for the next one.
        server.next();
        CYAgent.onPageStart("p2");
        Thread.sleep(1100);
        // 1100 ms on the page is reported as a pagedur of "2".
        CYAgent.onPageEnd("p2");
        JSONObject page = onlyEvent(server.next());
        assertEquals("page", page.getString("currentEvent"));
        assertEquals("p2", page.getString("pageid"));
        assertEquals("p1", page.getString("prepageid"));
        assertEquals("2", page.getString("pagedur"));
        // The stored page event then holds p2 as prepageid, ready for the next page.
        assertEquals("p2", PreferenceUtil.getPageEvent(context).getPrepageid());
        assertEquals("page", PreferenceUtil.getPageEvent(context).getCurrentEvent());

        // A different id records nothing and forgets the previous page.
        CYAgent.onPageStart("p3");
        CYAgent.onPageEnd("other");
        CYAgent.onPageStart("p4");
        CYAgent.onPageEnd("p4");
        page = onlyEvent(server.next());
        assertEquals("p4", page.getString("pageid"));
        assertFalse(page.has("prepageid") && page.getString("prepageid").length() > 0);
        // Nothing is queued after p4's post, so the mismatched end posted nothing.
        assertTrue(server.posts.isEmpty());
    }
}
