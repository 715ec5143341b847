/*
 * Runs a background Looper thread named "CYAgent" that sends analytics off the caller's thread.
 * getInstance creates and starts the thread and binds a WorkHandler to its looper, both kept in
 * static fields; postEvents and postNativeEvents queue messages that the handler turns into
 * CYAgent.postCurrentEvent or CYAgent.postNativeData calls. When the thread is not alive, a post
 * only starts a new thread and queues nothing, so that post's data is not sent. When the loop
 * ends, run clears CYAgent.context.
 */
package com.zenlanor.statistics;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;

public class WorkThread extends HandlerThread {
	private static WorkThread mThread;
	private static WorkHandler mHandler;

	private static final int CURRENT_SEND = 1;
	private static final int NATIVE_SEND = 2;

	private WorkThread(String name, int priority) {
		super(name, priority);
	}

	private WorkThread(String name) {
		super(name);
	}

	/**
	 * Starts a new thread whenever the previous one has ended, for example after quit(), and binds
	 * mHandler to its looper before returning.
	 */
	protected synchronized static WorkThread getInstance() {
		if (mThread == null || !mThread.isAlive()) {
			mThread = new WorkThread("CYAgent");
			mThread.start();
			// HandlerThread.getLooper blocks until the started thread has created its looper, so
			// mHandler is bound once this returns.
			mHandler = new WorkHandler(mThread.getLooper());
		}
		return mThread;
	}

	@Override
	public void run() {
		super.run();
		CYAgent.context = null;
	}

	protected synchronized void postEvents(ArrayList<Event> events) {
		if (mThread != null && mThread.isAlive()) {
			Message msg = mHandler.obtainMessage(WorkThread.CURRENT_SEND,
					events);
			mHandler.sendMessage(msg);
		} else {
			getInstance();
		}
	}

	protected synchronized void postNativeEvents() {
		if (mThread != null && mThread.isAlive()) {
			Message msg = mHandler.obtainMessage(WorkThread.NATIVE_SEND);
			mHandler.sendMessage(msg);
		} else {
			getInstance();
		}
	}

	@Override
	public boolean quit() {
		boolean bRet = false;
		// Quits through the looper of the static handler, which belongs to the current thread; the
		// next getInstance call then starts a fresh thread.
		Looper looper = mHandler.getLooper();
		if (looper != null) {
			looper.quit();
			bRet = true;
		}
		return bRet;
	}

	static class WorkHandler extends Handler {
		public WorkHandler(Looper paramLooper) {
			super(paramLooper);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CURRENT_SEND:
				ArrayList<Event> list = (ArrayList<Event>) msg.obj;
				// A null or empty list is ignored.
				if (list != null && list.size() > 0) {
					CYAgent.postCurrentEvent(CYAgent.context, list);
				}
				break;
			case NATIVE_SEND:
				CYAgent.postNativeData(CYAgent.context);
				break;
			default:
			}
			super.handleMessage(msg);
		}
	}
}
