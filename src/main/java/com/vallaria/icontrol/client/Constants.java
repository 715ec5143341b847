/*
 * Static settings shared across the client: ports, stream bitrate and frame rate, broadcast
 * addresses, swipe thresholds and timeouts. Almost every field is mutable, and
 * ConnecttionTVActivity2 overwrites the stream ports and rates from its launch config, so later
 * readers see those values once that has run.
 */
package com.vallaria.icontrol.client;

public class Constants {

	public static final String TAG = "icontrol_c";

	public static boolean TOAST_HIDE = false;
	public static boolean HAIER_MODE = false;//if enable haier mode show tv menu layout
	public static int USE_AUDIO_CAPTURE = 0;
	public static int MBIT = 1024 * 300;
	public static int MFRAME = 25;
	public static int TYPE_VIDEO = 0;
	public static int TYPE_AUDIO = 1;
	public static int VIDEO_PORT = 6060;
	public static int AUDIO_PORT = 6061;
	public static int COMMAND_PORT = 8098;

	public static String BROADCASTIP = "255.255.255.255";
	public static String MutiBROADCASTIP = "224.0.0.1";
	
	public static int brport = 2345;
	public static int mutiport = 2346;
	
	public static int brport2 = 2347;

	public static String HEART_BEAT = "000000";
	
	/**
	 * A swipe must move more than this many pixels to count as a direction; shorter moves in
	 * onTouchEvent become a centre press.
	 */
	public static int MOTION_STEP_X = 40;
	public static int MOTION_STEP_Y = 50;
	
	public static int IDLE_TIMEOUT = 15 * 1000;
	public static int CONNECT_TIMEOUT = 15 * 1000;
	
	public static int BROADCAST_CHECK_TIMER = 100;
	public static int BROADCAST_CHECK_SLEEP = 50;
	public static int BROADCAST_TIMEOUT = 7 * 1000;

}
