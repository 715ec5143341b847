package com.vallaria.icontrol.client;

import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DiscoveryTest {

    @Test
    public void launcherShowsWifiLine() throws Exception {
        Phone.setWifi(RuntimeEnvironment.getApplication(), true, "127.0.0.2");
        DeviceConnectDialogActivity activity = Robolectric.buildActivity(DeviceConnectDialogActivity.class).setup().get();
        String line = ((TextView) activity.findViewById(R.id.tv_hasWifi)).getText().toString();
        assertTrue(line, line.contains("HomeWifi") && line.contains("127.0.0.2"));
    }
}
