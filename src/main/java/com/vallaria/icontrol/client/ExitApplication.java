/*
 * Process-wide registry of activities: BaseActivity adds each new activity, and exit() finishes
 * them all, empties the list and stops VideoClientHandler.
 */
package com.vallaria.icontrol.client;

import android.app.Activity;

import com.cyvavex.VideoClientHandler;

import java.util.LinkedList;
import java.util.List;

/**
 * Holds the app's activities so that exit() can finish them all and stop the stream.
 */
public class ExitApplication {

	private static ExitApplication instance = null;
	private List<Activity> activityList = new LinkedList<Activity>();

	private ExitApplication() {
	}

	/**
	 * The instance is created lazily under the class lock, so concurrent first calls all get the
	 * same one.
	 */
	public static synchronized ExitApplication getInstance() {
		if (instance == null) {
			instance = new ExitApplication();
		}
		return instance;
	}

	/**
	 * Only exit() empties the list; nothing here removes a single activity.
	 */
	public synchronized void addActivity(Activity activity) {
		activityList.add(activity);
	}

	public synchronized void exit() {
		for (Activity activity : activityList) {
			activity.finish();
		}
		// Clearing after the loop lets activities started later register on an empty list.
		activityList.clear();
		VideoClientHandler.Instance().stop();
	}
}
