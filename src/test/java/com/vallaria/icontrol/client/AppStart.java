/*
 * Launch harness that makes no assertions. It calls Phone.setWifi with the connected flag and the
 * chosen phone address, starts whichever activity the manifest marks as launcher, and pumps the
 * main looper for the requested time. It then prints the Wi-Fi line and one line for each row in
 * the device list.
 */
package com.vallaria.icontrol.client;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app under Robolectric, the Android host here: mvn test -Dtest=AppStart
 * (-Dseconds=N, -Dphone.ip=ADDRESS). Prints what the launcher shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Phone.setWifi(app, true, System.getProperty("phone.ip", "127.0.0.2"));
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher is looked up from the manifest at run time, so the harness follows any
        // change of launch activity.
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        // setup drives create, start, resume and visible, so the activity's init code has already
        // run before the wait.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // seconds defaults to 5 and is turned into milliseconds for Phone.run.
        Phone.run(1000 * Long.parseLong(System.getProperty("seconds", "5")));
        System.out.println(((TextView) activity.findViewById(R.id.tv_hasWifi)).getText());
        ListView list = (ListView) activity.findViewById(R.id.lv_devices);
        for (int i = 0; i < list.getCount(); i++) {
            // Each row is built directly from the adapter, so every item prints even if the list
            // has not laid it out.
            View row = list.getAdapter().getView(i, null, list);
            System.out.println("TV: " + ((TextView) row.findViewById(R.id.device_model)).getText()
                    + "  " + ((TextView) row.findViewById(R.id.tv_devices_name)).getText());
        }
    }
}
