/*
 * Lists TV devices found through broadcast messages from BRReceiver and lets the user pick one to
 * connect to. The receive and remove callbacks hop to the UI thread, refresh the Wi-Fi label, drop
 * messages from this device's own IP or from outside its address prefix, and pass the rest to
 * updateServerList. updateServerList keeps serverList, which backs the ListView adapter, in step
 * with serverMap, keyed by each message's data. Tapping an item copies its stream settings into
 * Constants and ZYPreference, then either opens ConnecttionTVActivity2 or sends a connect
 * broadcast, and closes this screen. onResume reads the stored settings back and, unless the
 * intent sets PASSIVE_DISCONNECT_SKIP_KEY, jumps straight to ConnecttionTVActivity2 when a stored
 * IP exists.
 */
package com.vallaria.icontrol.client;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obrotix.BRMsg;
import com.obrotix.BRReceiver;
import com.obrotix.IBRReceiver;
import com.util.AppUtil;
import com.util.BaseActivity;
import com.util.IpUtils;
import com.util.LG;
import com.util.ZYPreference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

/**
 * 电视端广播程序包通过 接收指定的广播包获取 电视端的信息，并提供WIFI链接设备提供可选电视链接选项 Description: 接收电视端广播信息，选择电视信号可进行链接
 */
public class DeviceConnectDialogActivity extends BaseActivity {

    /**
     * Re-read from IpUtils on every receive and remove callback, and used both for the label and
     * to drop this device's own broadcasts.
     */
    private String ipWifi;//本机ip
    /**
     * ip前缀
     */
    private String ipPre;
    /**
     * 点击接收上一次的连接状态信息字段
     */
    public static final String PASSIVE_DISCONNECT_SKIP_KEY = "passive_disconnect_skip_key";

    private TextView now_connectdevice_name;//当前连接设备名称
    private ImageView now_connectdevice_cal;//当前连接设备的取消连接图标

    private Timer timer = new Timer();
    private ListView lv_devices;
    /**
     * Built on serverList itself, so every change to that list must be followed by
     * notifyDataSetChanged on this adapter.
     */
    DevicesConnectAdapter adapter;
    /**
     * 设置class实例
     */
    public static DeviceConnectDialogActivity instance = null;
    /**
     * Holds devices in arrival order; its indexes match ListView positions, which the item click
     * relies on.
     */
    private List<DevicesModel> serverList = new ArrayList<DevicesModel>();
    /**
     * Lookup by BRMsg.data that stops duplicates; it holds the same objects as serverList, so
     * updating an entry here also updates the row in the list.
     */
    private HashMap<String, DevicesModel> serverMap = new HashMap<>();

    private TextView tv_hasWifi;
    private FrameLayout fl_checkdevices;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 获取当前Activity实例
        instance = this;
        /*
		 * 实例化广播监听
		 */
        BRReceiver.Instance().init();
        // Each callback posts its work with runOnUiThread because it changes serverList, the
        // adapter and views, which must only be touched on the UI thread.
        BRReceiver.Instance().addReceivers(new IBRReceiver() {

            @Override
            public void onReceive(final BRMsg brMsg) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        //当前广播获得的电视信号添加至listview数据
                        //更改设备连接wifi状态
                        //1.获得接收wifi的Ip
                        ipWifi = IpUtils.getWifiIp(getApplicationContext());
                        //获取本机ip前缀
                        if (ipWifi != null && ipWifi.length() > 0) {
                            ipPre = ipWifi.substring(0, ipWifi.lastIndexOf("."));
                            ipPre = ipPre.substring(0, ipPre.lastIndexOf("."));
                        } else {
                            ipPre = "0.0";
                        }
                        //3.获取WIFI链接状态
                        tv_hasWifi.setText("当前连接WIFI : " + AppUtil.hasWifi(instance) + "\nIP地址为:" + ipWifi);
                        // Messages are ignored when the Wi-Fi IP is null or equals the sender's IP
                        // (case-insensitive), so this device never lists itself.
                        if (ipWifi != null && !brMsg.ip.equalsIgnoreCase(ipWifi)) {
                            if (brMsg.ip.contains(ipPre)) {
                                updateServerList(brMsg, true);
                            }
                        }
                    }
                });
            }

            @Override
            public void onRemove(final BRMsg brMsg) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        //1.获得接收wifi的Ip
                        ipWifi = IpUtils.getWifiIp(getApplicationContext());
                        //2.获取本机ip前缀
                        if (ipWifi != null && ipWifi.length() > 0) {
                            ipPre = ipWifi.substring(0, ipWifi.lastIndexOf("."));
                            ipPre = ipPre.substring(0, ipPre.lastIndexOf("."));
                        } else {
                            ipPre = "0.0";
                        }
                        tv_hasWifi.setText("当前连接WIFI : " + AppUtil.hasWifi(instance) + "\nIP地址为:" + ipWifi);

                        // Uses the same filter as receiving, so only devices that could have been
                        // added are removed.
                        if (ipWifi != null && !brMsg.ip.equalsIgnoreCase(ipWifi)) {
                            if (brMsg.ip.contains(ipPre)) {
                                updateServerList(brMsg, false);
                            }
                        }
                    }
                });
            }

            @Override
            public void onClear() {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Both collections are emptied together so the map never points at rows
                        // the list no longer has.
                        serverList.clear();
                        serverMap.clear();
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    /**
     * 用于绑定当前Activity的Layout id
     *
     * @return 布局文件 id
     */
    @Override
    protected int getLayoutResource() {
        return R.layout.act_device_connect_dialog;
    }

    @Override
    protected void initView() {
        now_connectdevice_name = (TextView) findViewById(R.id.now_connectdevice_name);
        now_connectdevice_cal = (ImageView) findViewById(R.id.now_connectdevice_cal);
        lv_devices = (ListView) findViewById(R.id.lv_devices);
        tv_hasWifi = (TextView) findViewById(R.id.tv_hasWifi);
        fl_checkdevices = (FrameLayout) findViewById(R.id.fl_checkdevices);
        //1.获取WIFI链接状态
        String hasWifi = AppUtil.hasWifi(this);
        // The IP is only read when hasWifi returns a non-empty name. Here ipPre keeps three
        // octets, e.g. "192.168.1", until the first callback replaces it with the two-octet form.
        if (hasWifi != null && !hasWifi.isEmpty()) {
            //2.获得接收wifi的Ip
            ipWifi = IpUtils.getWifiIp(getApplicationContext());
            //3.获取本机ip前缀
            ipPre = ipWifi.substring(0, ipWifi.lastIndexOf("."));
            tv_hasWifi.setText("当前连接WIFI : " + hasWifi + "\nIP地址为:" + ipWifi);
        }
        adapter = new DevicesConnectAdapter(this, serverList);
        lv_devices.setAdapter(adapter);
        //暂停当前线程 200ms
        try {
            // Blocks whichever thread runs initView for 200 ms.
            Thread.sleep(200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送链接电视的广播
     *
     * @param ip 目标电视IP
     */
    public void connectBroadcast(String ip) {
        // The "connect" extra is the string "true", not a boolean. "tvip" is left out when ip is
        // null or empty, so receivers then get no target address.
        Intent intent = new Intent("com.dranorio.special.pad.BROADCAST");
        intent.putExtra("connect", String.valueOf(true));//连接
        //目标电视IP
        if (!TextUtils.isEmpty(ip)) {
            intent.putExtra("tvip", ip);
        }
        this.sendBroadcast(intent);
    }

    /**
     * Stream settings go into the static Constants first so the next screen can read them. They
     * are also saved through ZYPreference so onResume can restore them later. finish() runs on
     * both branches, so this dialog always closes after a pick.
     */
    private void entryPadControlPage(DevicesModel param) {
        Constants.VIDEO_PORT = param.getPort();
        Constants.AUDIO_PORT = param.getPort2();
        Constants.MBIT = param.getMbit();
        Constants.MFRAME = param.getMframe();
        Constants.USE_AUDIO_CAPTURE = param.getAudio();

        String ip = param.getIp();
        String id = param.getData();
        //存储其它信息
        ZYPreference.getInstance(this).store(Constants.VIDEO_PORT, Constants.AUDIO_PORT, Constants.MBIT,
                Constants.MFRAME, Constants.USE_AUDIO_CAPTURE, ip, id);

        LG.d("tv info:  ip=" + ip + "port=" + param.getPort() + "  mbit=" + param.getMbit() + "  mframe=" + param
                .getMframe());

        // With the mode flag set, the control screen opens with the TV's id and IP. Otherwise only
        // a connect broadcast is sent and a toast is shown.
        if (Constants.HAIER_MODE) {
            Intent intent = new Intent(this, ConnecttionTVActivity2.class);
            intent.putExtra("tvid", id);
            intent.putExtra("tvip", ip);
            //设置连接链接和取消链接
            now_connectdevice_name.setVisibility(View.VISIBLE);
            now_connectdevice_cal.setVisibility(View.VISIBLE);
            now_connectdevice_name.setText(ip);
            startActivity(intent);
        } else {
            //发送链接电视广播数据
            connectBroadcast(ip);
            showToastMsg("已连接目标电视！");
        }

        finish();
    }

    private void showToastMsg(String msg) {
        // Uses the static instance as the Toast context.
        Toast.makeText(instance, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void initListener() {
        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close icon exits the whole application through ExitApplication, not just
                // this screen.
                ExitApplication.getInstance().exit();
            }
        });
        //1.点击设备取消链接事件
        now_connectdevice_cal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceConnectDialogActivity.this.showToastSafe("取消当前链接，功能实现中", Toast.LENGTH_LONG);
                now_connectdevice_name.setVisibility(View.GONE);
                now_connectdevice_cal.setVisibility(View.GONE);
            }
        });
        //2.点击手动搜索设备事件
        fl_checkdevices.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceConnectDialogActivity.this.showToastSafe("查找设备...", Toast.LENGTH_LONG);
            }
        });
        //3.根据选择连接设备
        lv_devices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes serverList directly, which is valid because the adapter draws
                // that same list.
                DevicesModel param = serverList.get(position);
                entryPadControlPage(param);
            }
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void refreshData(int type) {

    }

    /**
     * The timestamp is set to the local time of the copy, so it records when the device was last
     * added or updated, not a time from the message.
     */
    private void BRMsg2DevicesModel(BRMsg src, DevicesModel dst) {
        dst.setIp(src.ip);
        dst.setData(src.data);
        dst.setMsgType(src.msgType);
        dst.setModel(src.model);
        dst.setPort(src.port);
        dst.setPort2(src.port2);
        dst.setMbit(src.mbit);
        dst.setMframe(src.mframe);
        dst.setAudio(src.audio);
        dst.setTimeStamp(System.currentTimeMillis());
    }

    public synchronized void updateServerList(BRMsg brMsg, boolean isAdd) {
        if (isAdd) {
            // Only the add path filters on msgType; removal matches on data alone.
            if (brMsg.msgType != 1)
                return;

            if (!serverMap.containsKey(brMsg.data)) {
                DevicesModel dst = new DevicesModel();
                BRMsg2DevicesModel(brMsg, dst);
                serverList.add(dst);
                serverMap.put(brMsg.data, dst);
                adapter.notifyDataSetChanged();
            } else {
                DevicesModel dst = serverMap.get(brMsg.data);
                // A repeat message with the same IP changes nothing, including the timestamp.
                if (!dst.ip.equalsIgnoreCase(brMsg.ip)) {
                    BRMsg2DevicesModel(brMsg, dst);
                    serverMap.put(brMsg.data, dst);
                    adapter.notifyDataSetChanged();
                }
            }
        } else {
            if (serverMap.containsKey(brMsg.data)) {
                serverMap.remove(brMsg.data);
                for (int i = 0; i < serverList.size(); i++) {
                    DevicesModel dm = serverList.get(i);
                    // The loop stops at the first match because the map allows at most one entry
                    // per key.
                    if (dm.getData().equalsIgnoreCase(brMsg.data)) {
                        serverList.remove(i);
                        adapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        }

    }

    /**
     * Broadcast reception is closed before the collections are cleared.
     */
    @Override
    protected void onDestroy() {
        // 关闭广播接收
        close();
        // 关闭Timer
        timer.cancel();
        serverList.clear();
        serverMap.clear();
        super.onDestroy();
    }

    public void close() {
        BRReceiver.Instance().close();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
        //接收上一次连接设备状态
        Intent intent = getIntent();
        // The extra defaults to false. On a normal launch the saved settings are reloaded, and a
        // non-empty saved IP skips the list by opening ConnecttionTVActivity2 and finishing. When
        // the extra is true, the saved IP is cleared instead, so later normal resumes stay on this
        // list.
        boolean connect = intent.getBooleanExtra(PASSIVE_DISCONNECT_SKIP_KEY, false);
        if (!connect) {
            Constants.VIDEO_PORT = ZYPreference.getInstance(this).getVPort();
            Constants.AUDIO_PORT = ZYPreference.getInstance(this).getAPort();
            Constants.MBIT = ZYPreference.getInstance(this).getMBit();
            Constants.MFRAME = ZYPreference.getInstance(this).getMFrame();
            Constants.USE_AUDIO_CAPTURE = ZYPreference.getInstance(this).getAudio();

            String tvIp = ZYPreference.getInstance(this).getIp();
            String id = ZYPreference.getInstance(this).getId();
            if (!tvIp.isEmpty()) {
                Intent i = new Intent();
                i.setClass(this, ConnecttionTVActivity2.class);
                i.putExtra("tvid", id);
                i.putExtra("tvip", tvIp);
                startActivity(i);
                finish();
            }
        } else {
            ZYPreference.getInstance(this).clearIp();
        }
    }
}
