/*
 * Covers the timed collection mode, where events wait in the local table until postNativeData
 * sends them in batches. It also covers ZYAgent forwarding to both agents. The first test checks
 * batching, that rows are deleted only on a 200 reply, and that a stopped server or missing
 * network keeps them. The second checks that CYAgent.exit stops the work thread and that a later
 * event starts a new one.
 */
package com.zenlanor.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import com.tendcloud.tenddata.TCAgent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class StoredEventsTest {

    private StatsPeer server;
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Inserts count define events straight into the table; insertEvent must return one entry per
     * event.
     */
    private void store(int count) {
        ArrayList<Event> events = new ArrayList<Event>();
        for (int i = 0; i < count; i++) {
            Event event = new Event();
            event.setCurrentEvent("define");
            event.setDefineId("stored-" + i);
            events.add(event);
        }
        assertEquals(count, new DBManager(context).insertEvent(events).size());
    }

    @Test
    public void timedCollectionStoresAndPostsInBatchesOnlyOn200() throws Exception {
        server = new StatsPeer();
        // CY_COLLECT_TYPE 1 in the manifest metadata is set before launchApp; with it the event
        // below is stored rather than posted.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .applicationInfo.metaData.putInt("CY_COLLECT_TYPE", 1);
        CYAgent.launchApp(context);
        CYAgent.onEvent(context, "waits");
        Thread.sleep(500);
        assertTrue(server.posts.isEmpty());
        assertEquals(1, new DBManager(context).getCount());

        // 119 stored plus the one waiting event make 120 rows.
        store(119);
        server.status = 500;
        // With a 500 reply, only the first batch of 50 is sent, the call returns false and every
        // row stays.
        assertFalse(CYAgent.postNativeData(context));
        assertEquals(50, server.next().getJSONArray("events").length());
        assertEquals(120, new DBManager(context).getCount());

        server.status = 200;
        // At 200, all 120 rows go out as 50, 50 and 20, oldest first, so the waiting event leads
        // the first batch and the table ends empty.
        assertTrue(CYAgent.postNativeData(context));
        assertEquals("waits", server.next().getJSONArray("events").getJSONObject(0).getString("defineId"));
        server.next();
        assertEquals(20, server.next().getJSONArray("events").length());
        assertEquals(0, new DBManager(context).getCount());

        server.stop();
        server = null;
        store(2);
        // With the server stopped the post fails, and both stored rows remain.
        CYAgent.postNativeData(context);
        assertEquals(2, new DBManager(context).getCount());

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without an active network the call returns true but sends nothing and keeps the rows.
        shadowOf(cm).setActiveNetworkInfo(null);
        server = new StatsPeer();
        assertTrue(CYAgent.postNativeData(context));
        Thread.sleep(300);
        assertTrue(server.posts.isEmpty());
        assertEquals(2, new DBManager(context).getCount());
    }

    @Test
    public void zyAgentForwardsAndExitStopsTheWorkThread() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ZYAgent.init(activity, "td-app", "umeng-key", "ch");
        ZYAgent.setLogOn(true);
        // setLogOn switches both CYAgent.DEBUG and TCAgent.LOG_ON.
        assertTrue(CYAgent.DEBUG && TCAgent.LOG_ON);
        ZYAgent.onResume(activity);
        ZYAgent.onPageStart(activity, "page");
        ZYAgent.onPageEnd(activity, "page");
        ZYAgent.onEvent(activity, "e");
        ZYAgent.onEvent(activity, "e", "label");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("k", "v");
        ZYAgent.onEvent(activity, "e", "label", params);
        ZYAgent.setGlobalKV("user", "u1");
        ZYAgent.removeGlobalKV("user");
        ZYAgent.setReportUncaughtExceptions(false);
        ZYAgent.onError(activity, new IllegalStateException("caught"));
        ZYAgent.onPause(activity);
        ZYAgent.setLogOn(false);
        // ZYAgent's device id is TCAgent's, and CYAgent reports the same id.
        assertEquals(TCAgent.getDeviceId(activity), ZYAgent.getDeviceId(activity));
        assertEquals(ZYAgent.getDeviceId(activity), CYAgent.getDeviceUUID(activity));

        CYAgent.exit();
        // The short wait gives the thread named CYAgent time to end before every live thread is
        // checked.
        Thread.sleep(300);
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            assertFalse("CYAgent".equals(thread.getName()) && thread.isAlive());
        }

        // The next event starts a new thread, which takes posts at once.
        server = new StatsPeer();
        CYAgent.onEvent(activity, "after");
        WorkThread.getInstance().postNativeEvents();
        assertTrue(server.next().toString().contains("\"defineId\":\"after\""));
        // The table must drain, so no stored event is left over for other tests.
        StatisticsTest.waitForEmptyTable(context);
    }
}
