/*
 * Turns local touch gestures and key presses into JSON command strings and hands them to
 * VideoClientHandler.Instance().send. Touch points are normalized by EventUtil and collected in
 * one shared array across calls. A gesture is sent as a whole only when its ACTION_UP arrives. Key
 * presses are sent at once as single commands.
 */
package com.event;

import android.view.MotionEvent;

import com.cyvavex.VideoClientHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventSender implements IEventSender {

    private static EventSender instance = null;
    /**
     * Creates the shared instance on the first call and returns that same object afterwards, so
     * the gesture array persists across touch events.
     */
    public static EventSender Instance() {
        if (instance == null) {
            instance = new EventSender();
        }
        return instance;
    }

    private EventSender(){
    }

    /**
     * Collects the points of one gesture from ACTION_DOWN through ACTION_UP. It is replaced with a
     * new array after send returns, or on ACTION_CANCEL.
     */
    JSONArray jsonArray = new JSONArray();
    @Override
    public void onTouchEvent(MotionEvent event,int surfaceWidth,int surfaceHeight) {
        JSONObject jsonObject = EventUtil.createJsonObjFromMotionEvent(event,surfaceWidth,surfaceHeight);

        // getAction() keeps the pointer index bits, so ACTION_POINTER_DOWN/UP never match a case
        // and are not recorded. ACTION_CANCEL drops the gesture's points.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                jsonArray.put(jsonObject);
                break;

            case MotionEvent.ACTION_MOVE:
                jsonArray.put(jsonObject);
                break;

            // The UP point is added before sending, so the message holds the whole sequence. For
            // example, DOWN, three MOVEs and UP send five points under "sendPointerSync". If a put
            // throws, the array is not reset and the next gesture's points are appended to it.
            case MotionEvent.ACTION_UP:
                jsonArray.put(jsonObject);
                JSONObject json;
                try {
                    json = new JSONObject();
                    json.put("sendPointerSync", jsonArray);
                    VideoClientHandler.Instance().send(json.toString());
                    jsonArray = new JSONArray();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                jsonArray = new JSONArray();
                break;
        }//end switch
    }

    @Override
    public void onClick(int keyCode) {

        JSONObject json;
        try {
            json = new JSONObject();
            json.put("sendKeyDownUpSync", keyCode);
            VideoClientHandler.Instance().send(json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Sends a nested object holding the key code and a fixed presstime of 2000. onClick instead
     * sends the bare key code under "sendKeyDownUpSync".
     */
    @Override
    public void onLongClick(int keyCode) {
        JSONObject json;
        try {
            json = new JSONObject();

            JSONObject json2 = new JSONObject();
            json2.put("keycode", keyCode);
            json2.put("presstime", 2000);
            json.put("sendKeySync",json2);
            VideoClientHandler.Instance().send(json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
