/*
 * Shows the options layout and turns each button action into a broadcast. Each public action
 * method takes a View, the signature Android uses for XML onClick handlers. Each one sends an
 * intent with BROAD_COMMAND_ACTION carrying an int extra under BROAD_COMMAND. That int is the
 * matching platform KeyEvent key code, such as KEYCODE_VOLUME_DOWN for volume down.
 */
package com.vallaria.icontrol.client;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

/**
 * 对话框选项
 */
public class DialogOptionsActivity extends Activity {

    public static final String BROAD_COMMAND_ACTION = "com.vallaria.icontrol.client.command";
    public static final String BROAD_COMMAND = "com.dranorio.special.pad.Constant.broad_command";
    /**
     * The commands reuse KeyEvent key codes, so the values match the platform's key constants.
     */
    public static final int COMMAND_VOL_DECREASE = KeyEvent.KEYCODE_VOLUME_DOWN;
    public static final int COMMAND_VOL_INCREASE = KeyEvent.KEYCODE_VOLUME_UP;
    public static final int COMMAND_MENU = KeyEvent.KEYCODE_MENU;
    public static final int COMMAND_HOME = KeyEvent.KEYCODE_HOME;
    public static final int COMMAND_BACK = KeyEvent.KEYCODE_BACK;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_options);

    }

    //减小音量
    public void volDecreaseAction(View view) {
        // Only the volume-down action also shows a toast before sending.
        Toast.makeText(this, "点击了音量减少", Toast.LENGTH_SHORT).show();
        broadClient(COMMAND_VOL_DECREASE);

    }

    //增加音量
    public void volIncreaseAction(View view) {
        broadClient(COMMAND_VOL_INCREASE);
    }

    //菜单
    public void menuAction(View view) {
        broadClient(COMMAND_MENU);
    }

    //主页
    public void homeAction(View view) {
        broadClient(COMMAND_HOME);
    }

    //返回
    public void backAction(View view) {
        broadClient(COMMAND_BACK);
    }

    /**
     * Builds a fresh intent per call, so each broadcast carries exactly one command.
     */
    private void broadClient(int command) {
        Intent intent = new Intent();
        intent.setAction(BROAD_COMMAND_ACTION);
        intent.putExtra(BROAD_COMMAND, command);
        sendBroadcast(intent);
    }
}
