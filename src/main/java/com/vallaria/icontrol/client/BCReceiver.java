/*
 * Reacts to broadcast intents by first showing a toast with the action name, then choosing by
 * action: it exits the running ConnecttionTVActivity2, clears the stored IP through ZYPreference,
 * or passes an integer command code on to EventSender.
 */
package com.vallaria.icontrol.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.event.EventSender;
import com.util.ZYPreference;

public class BCReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        Toast.makeText(context, "BCReceiver:  " + intent.getAction(), Toast.LENGTH_SHORT).show();

        if (intent.getAction().equals("com.vallaria.icontrol.client.stop")) {
            if (ConnecttionTVActivity2.instance != null) {
                ConnecttionTVActivity2.instance.exit();
            }
        } else if (intent.getAction().equals("com.vallaria.icontrol.client.clearip")) {
            ZYPreference.getInstance(context).clearIp();
        } else if (DialogOptionsActivity.BROAD_COMMAND_ACTION.equals(intent.getAction())) {
            // The default of -1 marks a missing extra, and such intents are ignored.
            int code = intent.getIntExtra(DialogOptionsActivity.BROAD_COMMAND, -1);
            if (code != -1) {
                EventSender.Instance().onClick(code);
            }
        }
    }

}
