/*
 * Base class for the app's activities that registers each new instance with ExitApplication before
 * building its screen, so a single exit() call can finish every screen.
 */
package com.util;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.vallaria.icontrol.client.ExitApplication;

/**
 * Sets the layout from getLayoutResource(), then runs initView, initListener and initData.
 */
public abstract class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration comes before the layout and the init hooks, so an activity is on the exit
		// list even if one of those later steps throws.
		ExitApplication.getInstance().addActivity(this);
		setContentView(getLayoutResource());
		// initView runs first, so the listeners attached in initListener and the data loaded in
		// initData can use the views it looked up.
		initView();
		initListener();
		initData();
	}

	protected abstract int getLayoutResource();

	protected abstract void initView();

	protected abstract void initListener();

	protected abstract void initData();

	/**
	 * onCreate never calls this; the meaning of type is left to each subclass and its callers.
	 */
	protected abstract void refreshData(int type);

	/**
	 * Posts to the UI thread, so it may be called from any thread.
	 */
	public void showToastSafe(final String msg, final int duration) {
		runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(BaseActivity.this, msg, duration).show();
			}
		});
	}
}
