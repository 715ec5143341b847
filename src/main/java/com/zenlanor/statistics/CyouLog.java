/*
 * Thin wrapper over android.util.Log that puts every statistics message under one tag.
 */
package com.zenlanor.statistics;

import android.util.Log;

/**
 * d and w log only while CYAgent.DEBUG is on, e always.
 */
class CyouLog {

	private static final String TAG = "CYAgent";

	static void d(String msg) {
		if (CYAgent.DEBUG) Log.d(TAG, msg);
	}

	static void w(String msg) {
		if (CYAgent.DEBUG) Log.w(TAG, msg);
	}

	static void e(String msg) {
		// Errors ignore the debug flag, so failures such as a failed post still reach the log.
		Log.e(TAG, msg);
	}
}
