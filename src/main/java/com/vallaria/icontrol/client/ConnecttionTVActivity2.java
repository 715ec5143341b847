/*
 * Shows a TV's screen as live video on a SurfaceView and sends remote-control input back to that
 * TV. The target comes from the tvid and tvip extras, or from a JSON config_params extra that also
 * overwrites the shared port and stream values in Constants. When the surface is created,
 * VideoClientHandler starts streaming into it with those values; when the surface is destroyed,
 * exit() runs. Arrow buttons, menu buttons, swipes and raw touches are all passed to the
 * EventSender singleton. The activity broadcasts action_transmit_screen_status true on resume and
 * false on pause, destroy and exit, and it finishes itself when it receives ACTION_DISCONNECT_TV.
 */
package com.vallaria.icontrol.client;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obrotix.BRReceiver;
import com.zenlanor.statistics.ZYAgent;
import com.event.EventSender;
import com.tendcloud.tenddata.TCAgent;
import com.util.LG;
import com.cyvavex.VideoClientHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class ConnecttionTVActivity2 extends Activity implements View.OnTouchListener, View.OnClickListener ,View.OnLongClickListener {
	SurfaceView surface_view;

	/**
	 * Start and end points of the current gesture, shared by onTouchEvent and onTouch; each
	 * ACTION_DOWN overwrites x1/y1 and each ACTION_UP overwrites x2/y2.
	 */
	private float x1,x2,y1,y2;
	String deviceId, ip;
	
	/**
	 * Time in milliseconds of the last touch that onTouch forwarded; it starts at 0, so the first
	 * touch always passes the throttle.
	 */
	private long mDelayTime = 0;
	private static final int delaytime = 1;

	/**
	 * Reset to false on every resume and set to true by the explicit exit paths: the exit button,
	 * the drag layout's left button and back press.
	 */
	private boolean mPositiveExit = false;
	public static final String ACTION_TV_APP_PKGNAME = "tv_app_pkgname_action";
	private static final String ACTION_DISCONNECT_TV = "action_disconnect_tv";
	/*收到点击tv退出按钮时的广播*/
	private BroadcastReceiver mFinishSelfWhenDisconnectTvReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The float-window close broadcast goes out before finish(), so the float window is
			// hidden even if this activity does not reach onPause.
			closeFloatWindow();
			finish();
		}
		
	};
	/**
	 * Ties the video session to the surface's lifetime: streaming starts only once a Surface
	 * exists, and losing the surface shuts the whole connection down.
	 */
	private SurfaceHolder.Callback mSurfaceHolderCallBack = new SurfaceHolder.Callback() {

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {

		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			LG.d("surfaceCreated.");
			// Reads deviceId, ip and Constants.VIDEO_PORT at this moment, so these must already be
			// set from onCreate's intent parsing.
			VideoClientHandler.Instance().start(deviceId, ip, Constants.VIDEO_PORT, surface_view.getHolder().getSurface());
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			LG.d("surfaceDestroyed.");
			exit();
		}

	};
	
	ImageView iv_tv_up,iv_tv_left,iv_tv_ok,iv_tv_right,iv_tv_down,iv_tv_back,iv_back;

	int screenWidth;
	int screenHeight;
	
	/**
	 * Points to the most recent instance; onCreate and onNewIntent set it, and nothing here clears
	 * it.
	 */
	public static ConnecttionTVActivity2 instance = null;
	/**
	 * Holds the last key code sent by a button; onTouchEvent uses its own local variable of the
	 * same name instead.
	 */
	int keyCode = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BRReceiver.Instance().init();

		try{
			ApplicationInfo mApplicationInfo = this.getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
			// The three meta-data entries must be present in the manifest; only
			// NameNotFoundException is caught here.
			String appID = mApplicationInfo.metaData.get("HRZY_TD_APP_ID").toString();
			String UmengAppID = mApplicationInfo.metaData.get("HRZY_UMENG_APP_ID").toString();
			String channel = mApplicationInfo.metaData.get("HRZY_CHANNEL").toString();
			ZYAgent.init(this, appID, UmengAppID, channel);
			ZYAgent.setLogOn(true);
			TCAgent.setReportUncaughtExceptions(true);
		}catch(PackageManager.NameNotFoundException e){
			e.printStackTrace();
		}


		instance = this;
		// Registering with ExitApplication lets exit() close this activity along with the others
		// it tracks.
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.act_tv_view);
		initView();	
		initClickListener();
		Intent intent = getIntent();
		deviceId = intent.getStringExtra("tvid");
		ip = intent.getStringExtra("tvip");
		String configParams = intent.getStringExtra("config_params");
		// When config_params is present, it replaces the extras read above. A missing "ip" or
		// "data" key becomes an empty string, and a missing number becomes 0.
		if(!TextUtils.isEmpty(configParams)){
			try {
				JSONObject configParamsObject = new JSONObject(configParams);
				if(null != configParamsObject){
					ip = configParamsObject.optString("ip");
					deviceId = configParamsObject.optString("data");
					LG.d("ConnecttionTVActivity2: ip = "+ ip +" id = " + deviceId);
					// These are static fields, so the new ports, bitrate, frame rate and audio
					// flag stay in effect for every later user of Constants, even after this
					// activity is gone.
					Constants.VIDEO_PORT = configParamsObject.optInt("video_port");
					Constants.AUDIO_PORT = configParamsObject.optInt("audio_port");
					Constants.MBIT = configParamsObject.optInt("mbit");
					Constants.MFRAME = configParamsObject.optInt("mframe");
					Constants.USE_AUDIO_CAPTURE = configParamsObject.optInt("audio");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ACTION_DISCONNECT_TV);
		// Paired with the unregisterReceiver call in onDestroy.
		registerReceiver(mFinishSelfWhenDisconnectTvReceiver, intentFilter);
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		mPositiveExit = false;
		Log.i("sc", "onResume");
		//显示浮窗: on each resume, as onPause closes it
		showFloatWindow();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_TV_APP_PKGNAME);
	}

	private void showFloatWindow(){
		// The broadcast has no target component; any receiver for action_transmit_screen_status
		// handles the open_status flag.
		Intent intent = new Intent("action_transmit_screen_status");
		intent.putExtra("open_status", true);
		sendBroadcast(intent);
		Log.i("cl","send cast open status true");
	}

	private void closeFloatWindow(){
		Intent intent = new Intent("action_transmit_screen_status");
		intent.putExtra("open_status", false);
		sendBroadcast(intent);
		Log.i("cl","send cast open status false");
	}

	private void launcherPadDialog() {
		// Opens an activity in another package by explicit component. Any exception from
		// startActivity, for example when that package is not installed, is logged and shown as a
		// short toast.
		ComponentName componentName = new ComponentName("com.dranorio.special.pad","com.dranorio.special.pad.activity.DialogOptionsActivity");
		Intent intent = new Intent();
		intent.setComponent(componentName);
		try {
			startActivity(intent);
		} catch (Exception e) {
			LG.e(e.getMessage());
			Toast.makeText(this, "启动程序失败", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		closeFloatWindow();
		Log.i("sc", "onPause");

	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Rebuilds the views and listeners for the new intent and takes only the tvip extra, then
		// runs exit() instead of starting a new stream.
		instance = this;
		setIntent(intent);
		initView();	
		initClickListener();
		ip = getIntent().getStringExtra("tvip");
		exit();
	}
	@Override
	protected void onDestroy() {
		closeFloatWindow();
		if (null != mFinishSelfWhenDisconnectTvReceiver) {
			unregisterReceiver(mFinishSelfWhenDisconnectTvReceiver);
		}
		Log.i("sc", "onDestroy");
		super.onDestroy();
	}
	
	void toast(final String str) {
		// Posting to the UI thread lets this be called from any thread. The application context
		// keeps the toast from holding on to the activity.
		runOnUiThread(new Runnable() {
			public void run() {
				 Toast.makeText(getApplicationContext(), str, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	@Override
	public boolean onLongClick(View v) {
		return false;
	}

	@Override
	public void onClick(View v) {
	}

	
	public static String GetDeviceName()
	{
		// The result has the form "MANUFACTURER-MODEL".
		return Build.MANUFACTURER + "-"+Build.MODEL;
	}
	public static String getDeviceEdition()
	{
		return Build.VERSION.RELEASE;
	}

	public void onBack() {
		Log.i(Constants.TAG,"backbakc");
		exit();
	}
	
	
	private void initView() {
		surface_view = (SurfaceView)findViewById(R.id.surface_view);
		// Attaching the callback here is what starts the video once the surface is created.
		surface_view.getHolder().addCallback(mSurfaceHolderCallBack);

		//保持屏幕常亮
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        screenWidth = wm.getDefaultDisplay().getWidth();
        screenHeight = wm.getDefaultDisplay().getHeight();
        Log.i("screen","width  "+screenWidth+"   hegith   "+screenHeight);

		//按16:9缩放画面并垂直居中
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)surface_view.getLayoutParams();
		lp.width = screenWidth;
		// The surface keeps 16:9 at full screen width and is centred vertically. With a 1280x800
		// screen, the height is 1080 * (1280/1920) = 720 and the top margin is (800-720)/2 = 40. A
		// screen shorter than the computed height gets a negative margin.
		lp.height = (int)(1080f * (screenWidth / 1920f));
		lp.topMargin = (screenHeight-lp.height)/2;
	
		surface_view.setLayoutParams(lp);
		
		surface_view.setOnTouchListener(this);
		iv_tv_up = (ImageView)findViewById(R.id.iv_tv_up);
		iv_tv_left=(ImageView)findViewById(R.id.iv_tv_left);
		iv_tv_ok=(ImageView)findViewById(R.id.iv_tv_ok);
		iv_tv_right=(ImageView)findViewById(R.id.iv_tv_right);
		iv_tv_down=(ImageView)findViewById(R.id.iv_tv_down);
		iv_tv_back=(ImageView)findViewById(R.id.iv_tv_back);
		iv_back=(ImageView)findViewById(R.id.exit_btn);
		mTvMenuLayout=(LinearLayout)findViewById(R.id.menu_layout);
		mTvMenuToggleBtn=(TextView)findViewById(R.id.menu_toggle_btn);
		// The menu toggle is shown only in HAIER_MODE; the menu, home and back buttons keep their
		// listeners either way.
		if(!Constants.HAIER_MODE){
			mTvMenuToggleBtn.setVisibility(View.GONE);
		}

		mTvMenuBtn = (TextView)findViewById(R.id.tv_menu_btn);
		mTvHomeBtn = (TextView)findViewById(R.id.tv_home_btn);
		mTvBackBtn = (TextView)findViewById(R.id.tv_bakc_btn);
		mTvMenuToggleBtn.setOnClickListener(menuBtnOnClickListener);
		mTvMenuBtn.setOnClickListener(menuBtnOnClickListener);
		mTvHomeBtn.setOnClickListener(menuBtnOnClickListener);
		mTvBackBtn.setOnClickListener(menuBtnOnClickListener);
		// On the drag layout, the left button ends the session the same way as the exit button,
		// and the right button sends BACK to the TV.
		final DragRelativeLayout dragLayout = (DragRelativeLayout) findViewById(R.id.drag_layout);
		dragLayout.setLeftBtnBackgroudRes(R.drawable.exit);
		dragLayout.setRightBtnBackgroudRes(R.drawable.btn_exit_selector);
		dragLayout.setOnBtnClickListener(new DragRelativeLayout.OnBtnClickListener() {
			@Override
			public void onRigthBtnClick(View v) {
				keyCode=KeyEvent.KEYCODE_BACK;
				EventSender.Instance().onClick(keyCode);
			}

			@Override
			public void onLeftBtnClick(View v) {
				mPositiveExit = true;
				exit();
			}
		}) ;
	}
	private void initClickListener() {	
		// Each direction image sends its matching DPAD key code; the ok image sends DPAD_CENTER.
		iv_tv_up.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				keyCode=KeyEvent.KEYCODE_DPAD_UP;
				EventSender.Instance().onClick(keyCode);
			}
		});
		
		iv_tv_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				keyCode=KeyEvent.KEYCODE_DPAD_LEFT;
				EventSender.Instance().onClick(keyCode);
			}
		});
		
		iv_tv_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				keyCode=KeyEvent.KEYCODE_DPAD_CENTER;
				EventSender.Instance().onClick(keyCode);
			}
		});
		
		iv_tv_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				keyCode=KeyEvent.KEYCODE_DPAD_RIGHT;
				EventSender.Instance().onClick(keyCode);
			}
		});
		
		iv_tv_down.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				keyCode=KeyEvent.KEYCODE_DPAD_DOWN;
				EventSender.Instance().onClick(keyCode);
			}
		});
		
		iv_tv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				keyCode=KeyEvent.KEYCODE_BACK;
				EventSender.Instance().onClick(keyCode);
			}
		});
		
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPositiveExit = true;
				exit();
			}
		});
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Gets touches that no view consumed. The surface's own listener returns true, so touches
		// on the video go to onTouch instead.
		int keyCode = 0;
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			x1=event.getX();
			y1=event.getY();
		}
		
		// Example: down at (100,200) and up at (30,220) gives x1-x2 = 70 > 40, so LEFT is sent. A
		// tap that moves under both thresholds sends DPAD_CENTER.
		if(event.getAction() == MotionEvent.ACTION_UP){
			x2=event.getX();
			y2=event.getY();
			// Horizontal movement is tested before vertical, so a diagonal swipe over 40 pixels
			// sideways counts as left or right.
			if(x1-x2>Constants.MOTION_STEP_X){
				keyCode = KeyEvent.KEYCODE_DPAD_LEFT;
			} else if(x2-x1>Constants.MOTION_STEP_X){
				keyCode = KeyEvent.KEYCODE_DPAD_RIGHT;
			} else if(y1-y2>Constants.MOTION_STEP_Y){
				keyCode = KeyEvent.KEYCODE_DPAD_UP;
			} else if(y2-y1>Constants.MOTION_STEP_Y){
				keyCode = KeyEvent.KEYCODE_DPAD_DOWN;
			}else{
				keyCode = KeyEvent.KEYCODE_DPAD_CENTER;
			}
			EventSender.Instance().onClick(keyCode);
		}
		// Every event, not only down and up, is also forwarded with the surface size so that the
		// receiver can scale the coordinates.
		EventSender.Instance().onTouchEvent(event, surface_view.getWidth(), surface_view.getHeight());
		return true; 
	}


	/**
	 * Handles touches on the video surface. It records the gesture points but sends no key code
	 * and passes only the throttled raw event on to EventSender.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		long delaytemp = System.currentTimeMillis() - mDelayTime;
		// A touch event is forwarded only if at least delaytime ms have passed since the last
		// forwarded one; events in the same millisecond are dropped.
		if(delaytemp >= delaytime){
			mDelayTime = System.currentTimeMillis();
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				x1=event.getX();
				y1=event.getY();
			}

			if(event.getAction() == MotionEvent.ACTION_UP){
				x2=event.getX();
				y2=event.getY();
				if(x1-x2>Constants.MOTION_STEP_X){

				} else if(x2-x1>Constants.MOTION_STEP_X){

				} else if(y1-y2>Constants.MOTION_STEP_Y){

				} else if(y2-y1>Constants.MOTION_STEP_Y){

				}else{

				}
			}
			EventSender.Instance().onTouchEvent(event, surface_view.getWidth(), surface_view.getHeight());
		}
		return true;
	}

	@Override
	public void onBackPressed() {
		// exit() runs before super.onBackPressed() finishes the activity, so the connection is
		// closed first.
		mPositiveExit = true;
		closeFloatWindow();
		exit();
		super.onBackPressed();
	}

	/**
	 * Stops BRReceiver, hides the float window, and hands shutdown to ExitApplication.
	 * onBackPressed, onNewIntent, surfaceDestroyed, onBack and the exit buttons all end here.
	 */
	public void exit(){
		BRReceiver.Instance().close();
		closeFloatWindow();
		ExitApplication.getInstance().exit();
	}

	private TextView mTvMenuBtn;
	private TextView mTvHomeBtn;
	private TextView mTvBackBtn;
	private TextView mTvMenuToggleBtn;
	private LinearLayout mTvMenuLayout;

	/**
	 * Shared by the menu, home, back and toggle buttons and dispatched on view id. The three key
	 * buttons record keyCode before sending it.
	 */
	private View.OnClickListener menuBtnOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			int id  = view.getId();
			switch (id){
				case R.id.tv_menu_btn:
					keyCode=KeyEvent.KEYCODE_MENU;
					EventSender.Instance().onClick(keyCode);
					break;
				case R.id.tv_home_btn:
					keyCode=KeyEvent.KEYCODE_HOME;
					EventSender.Instance().onClick(keyCode);
					break;
				case R.id.tv_bakc_btn:
					keyCode=KeyEvent.KEYCODE_BACK;
					EventSender.Instance().onClick(keyCode);
					break;
				case R.id.menu_toggle_btn:
					// Switches the menu layout between visible and gone and swaps the toggle
					// arrow, then opens DialogOptionsActivity in both cases.
					if(View.VISIBLE == mTvMenuLayout.getVisibility()){
						mTvMenuLayout.setVisibility(View.GONE);
						mTvMenuToggleBtn.setBackgroundResource(R.drawable.right_n);
					}else{
						mTvMenuLayout.setVisibility(View.VISIBLE);
						mTvMenuToggleBtn.setBackgroundResource(R.drawable.left_n);
					}
					startActivity(new Intent(ConnecttionTVActivity2.this,DialogOptionsActivity.class));
					break;
				default:
					break;
			}

		}
	};
}
