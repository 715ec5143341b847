package com.zenlanor.statistics;

import android.app.Activity;
import android.content.Context;

import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

/**
 * Forwards each call to both TalkingData (TCAgent) and Umeng (MobclickAgent). Some calls go to
 * TalkingData only.
 */
public class ZYAgent {

	// set log switch
	public static void setLogOn(boolean value) {
		// One switch drives logging for this SDK and for both services.
		CYAgent.DEBUG = value;
		TCAgent.LOG_ON = value;
		MobclickAgent.setDebugMode(value);
	}

	/*
	 * initializes TalkingData and UMENG.
	 * @param context
	 * 		  context of activity.
	 * @param td_app_id
	 *        TalkingData app id.
	 * @param umeng_app_id
	 * 		  UMENG app key.
	 * @param channelId
	 * 		  channel id used for both services.
	 * @return void
	 * */
	public static void init(Context context, String td_app_id,
			String umeng_app_id, String channelId) {
		TCAgent.init(context, td_app_id, channelId);
		// init always turns on TalkingData crash reporting. Call setReportUncaughtExceptions after
		// init to change that.
		TCAgent.setReportUncaughtExceptions(true);
		MobclickAgent.UMAnalyticsConfig config = new MobclickAgent.UMAnalyticsConfig(context, umeng_app_id,
				channelId);
		MobclickAgent.startWithConfigure(config);
	}

	/*
	 * @param context
	 * 		  context of activity.
	 * @return String 
	 * 				  device id from TalkingData.
	 * */
	public static String getDeviceId(Context context) {
		// This is the same id that DeviceManager reports as guid.
		return TCAgent.getDeviceId(context);
	}

	/*
	 * for each Activity or Fragment use.call in every activity or fragment's
	 * onResume().
	 * */
	public static void onResume(Activity activity) {
		TCAgent.onResume(activity);
		MobclickAgent.onResume(activity);
	}

	/*
	 * for each Activity or Fragment use.call in every activity or fragment's
	 * onPause().
	 * */
	public static void onPause(Activity activity) {
		TCAgent.onPause(activity);
		MobclickAgent.onPause(activity);
	}

	/*
	 * marks the start of a named page. call in onResume().
	 * @param mContext
	 * 		  context of activity.
	 * @param pageName
	 * 		  customized page name.
	 * */
	public static void onPageStart(Context mContext, String pageName) {
		TCAgent.onPageStart(mContext, pageName);
		// Umeng's page tracking takes only the page name, not the context.
		MobclickAgent.onPageStart(pageName);

	}

	/*
	 * marks the end of a named page. call in onPause().
	 * @param mContext
	 * 		  context of activity.
	 * @param pageName
	 * 		  customized page name.
	 * */
	public static void onPageEnd(Context mContext, String pageName) {
		TCAgent.onPageEnd(mContext, pageName);
		MobclickAgent.onPageEnd(pageName);
	}

	/*
	 * Sets a global key-value property in TalkingData.
	 * @param key
	 * 		  name of property variable.
	 * @param value
	 * 		  value of property variable.
	 * */
	public static void setGlobalKV(String key, Object value) {
		// Global key-values are sent to TalkingData only. Umeng gets nothing here.
		TCAgent.setGlobalKV(key, value);
	}

	/*
	 * Delete global variable.
	 * @param key
	 * 		  name of property variable which want to be removed.
	 * */
	public static void removeGlobalKV(String key) {
		TCAgent.removeGlobalKV(key);
	}

	/*
	 * @param mContext 
	 * 			context of activity or fragment.
	 * @param eventId
	 * 			event you defined.
	 * */
	public static void onEvent(Context mContext, String eventId) {
		TCAgent.onEvent(mContext, eventId);
		MobclickAgent.onEvent(mContext, eventId);
	}

	/*
	 * @param mContext 
	 * 			context of activity or fragment.
	 * @param eventId
	 * 			event you defined.
	 * @param label 
	 * 			event label.
	 * */
	public static void onEvent(Context mContext, String eventId, String label) {
		TCAgent.onEvent(mContext, eventId, label);
		MobclickAgent.onEvent(mContext, eventId, label);
	}

	/*
	 * @param mContext 
	 * 			context of activity or fragment.
	 * @param eventId
	 * 			event you defined.
	 * @param label 
	 * 			event label, only sent to TalkingData.
	 * @param params
	 * 			the parameter of the event.
	 * */
	@SuppressWarnings("rawtypes")
	public static void onEvent(Context mContext, String eventId,
			String label, Map params) {
		TCAgent.onEvent(mContext, eventId, label, params);
		// Umeng receives no label in this overload, only eventId and the params.
		MobclickAgent.onEvent(mContext, eventId, params);
	}

	/*
	 * 设置是否上报未捕获的异常.
	 * 
	 * @param value 为true时上报未捕获的异常
	 */
	public static void setReportUncaughtExceptions(boolean value) {
		TCAgent.setReportUncaughtExceptions(value);
		// Sets crash reporting for both services, unlike init, which sets it for TalkingData only.
		MobclickAgent.setCatchUncaughtExceptions(value);
	}

	/*
	 * use for page which try-catch exception.
	 * @param mContext
	 * 			context of activity or fragment.
	 * @param error
	 * 			the exception.
	 * */
	public static void onError(Context mContext, Throwable error) {
		// Caught errors are reported to TalkingData only.
		TCAgent.onError(mContext, error);
	}
}
