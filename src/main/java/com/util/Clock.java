/*
 * Stopwatch in milliseconds based on wall-clock time. mTimeBase holds the time accumulated before
 * the latest pause, and mTimeOffset marks when the current running stretch began.
 */
package com.util;

public class Clock {
	private long mTimeBase = 0;
	private long mTimeOffset = 0;
	private boolean mbInitialized = false;
	private boolean mbIsPaused = false;
	public Clock() {

	}

	/**
	 * The first call starts from zero. A call after pause begins a new stretch and keeps the
	 * paused total. A call while already running changes nothing.
	 */
	public void start() {
		if (!mbInitialized) {
			mTimeOffset = System.currentTimeMillis();
			mbInitialized = true;
		}

		if (mbIsPaused) {
			mbIsPaused = false;
			mTimeOffset = System.currentTimeMillis();
		}
	}

	public void pause() {
		if (mbInitialized && !mbIsPaused) {
			mTimeBase = getCurrentTime();
			mbIsPaused = true;
		}
	}

	public void reset() {
		mTimeBase = 0;
		mTimeOffset = 0;
		mbIsPaused = false;
		mbInitialized = false;
	}

	public long getCurrentTime() {
		if (!mbInitialized) {
			return 0;
		} else if (mbIsPaused) {
			return mTimeBase;
		} else {
			// For example, if paused at 300 ms and restarted, this returns 500 after another 200
			// ms.
			return System.currentTimeMillis() - mTimeOffset + mTimeBase;
		}
	}

}
