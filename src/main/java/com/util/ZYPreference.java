/*
 * Process-wide singleton over a private SharedPreferences file that holds connection settings: the
 * video and audio ports, the MBIT, MFRAME and audio integers, and the ip and id strings. store
 * writes all seven values together. Each getter falls back to a Constants default, or to an empty
 * string for ip and id, when nothing has been stored.
 */
package com.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.vallaria.icontrol.client.Constants;

public class ZYPreference{

	public final static String TAG = "ZYPreference";
	
	private final String SHAREDPREFERENCE_NAME = "zy_preference";
	
	private static final String VPORT = "VPORT";
	private static final String APORT = "APORT";
	private static final String MBIT = "MBIT";
	private static final String MFRAME = "MFRAME";
	private static final String AUDIO = "AUDIO";
	private static final String IP = "ip";
	private static final String ID = "id";
	private static ZYPreference mInstance = null;
	private SharedPreferences mSharedPreferences;
	private Context mCtx;

	private ZYPreference(Context context){
		mCtx = context;
		mSharedPreferences = mCtx.getSharedPreferences(SHAREDPREFERENCE_NAME,Context.MODE_PRIVATE);
	}
	
	/**
	 * synchronized so that concurrent first calls create only one instance. It keeps the
	 * application context, so no Activity is held.
	 */
	public static synchronized ZYPreference getInstance(Context context){
		if(mInstance==null)
			mInstance = new ZYPreference(context.getApplicationContext());
		return mInstance;
	}
	
	/**
	 * All seven keys are replaced in one edit. commit writes synchronously and blocks the caller
	 * until the write finishes.
	 */
	public void store(int vport,int aport,int mbit,int mframe,int audio,String ip,String id){
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putInt(VPORT, vport);
		editor.putInt(APORT, aport);
		editor.putInt(MBIT, mbit);
		editor.putInt(MFRAME, mframe);
		editor.putInt(AUDIO, audio);
		editor.putString(IP, ip);
		editor.putString(ID, id);
		editor.commit();
	}
	
	/**
	 * Clears every key, not only ip, so afterwards all getters return their defaults.
	 */
	public void clearIp(){
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.clear();
		editor.commit();
	}
	
	public int getVPort(){
		return mSharedPreferences.getInt(VPORT, Constants.VIDEO_PORT);
	}
	
	public int getAPort(){
		return mSharedPreferences.getInt(APORT, Constants.AUDIO_PORT);
	}

    public int getMBit(){
        return mSharedPreferences.getInt(MBIT, Constants.MBIT);
    }

    public int getMFrame(){
        return mSharedPreferences.getInt(MFRAME, Constants.MFRAME);
    }
    public int getAudio(){
        return mSharedPreferences.getInt(AUDIO, Constants.USE_AUDIO_CAPTURE);
    }
    /**
     * Returns an empty string when no ip was stored or after clearIp.
     */
    public String getIp(){
		return mSharedPreferences.getString(IP, "");
	}
	public String getId(){
		return mSharedPreferences.getString(ID, "");
	}
}
