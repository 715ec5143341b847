/*
 * Converts between MotionEvent objects and JSON objects whose x and y are fractions of the surface
 * size, so a point recorded on one surface maps onto another of a different size.
 * createJsonObjFromMotionEvent builds the objects that EventSender batches. The two create methods
 * read the same keys back and scale them by the receiving surface's width and height.
 */
package com.event;

import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventUtil {

    /**
     * Both timestamps are set to the current uptime, so the recorded timing is dropped. If x or y
     * is missing, optDouble gives NaN. For example, x "0.5000" on width 720 gives 360.
     */
    public static MotionEvent createMotionEventFromJsonObj(JSONObject jsonObj,int surfaceWidth,int surfaceHeight) {
        float x = (float) (jsonObj.optDouble("x") * surfaceWidth);
        float y = (float) (jsonObj.optDouble("y") * surfaceHeight);
        Log.d("motionEvent", "x=" + x + ",y=" + y + ",w=" + surfaceWidth + ",h=" + surfaceHeight);
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(),SystemClock.uptimeMillis()
                , jsonObj.optInt("getAction"), x, y, jsonObj.optInt("getMetaState"));
        return event;
    }

    /**
     * Moves each event onto the current uptime. The down time becomes now, and the event time
     * becomes now plus the recorded gap from down. For example, getDownTime 1000 and getEventTime
     * 1040 give an event 40 ms after now, which keeps the gesture's spacing. All events in the
     * batch share one now value.
     */
    public static ArrayList<MotionEvent> createMotionEvents(JSONArray jsonArray, int surfaceWidth, int surfaceHeight) {
        ArrayList<MotionEvent> events = new ArrayList<MotionEvent>();
        long now = SystemClock.uptimeMillis();
        int length = jsonArray.length();
        for (int i = 0; i < length; i++) {
            JSONObject jsonObj = jsonArray.optJSONObject(i);
            long timeDiff = (jsonObj.optLong("getEventTime") - jsonObj.optLong("getDownTime"));
            long getEventTime = now + timeDiff;//对齐时间戳
            float x = (float) (jsonObj.optDouble("x") * surfaceWidth);
            float y = (float) (jsonObj.optDouble("y") * surfaceHeight);
            Log.d("motionEvent", "x=" + x + ",y=" + y + ",w=" + surfaceWidth + ",h=" + surfaceHeight);
            MotionEvent event = MotionEvent.obtain(now,getEventTime, jsonObj.optInt("getAction"), x, y, jsonObj.optInt("getMetaState"));
            events.add(event);
        }

        return events;
    }

    /**
     * For example, x 540 on w 1080 gives 0.5, stored as the string "0.5000" in any locale. w and h
     * must be nonzero.
     */
    public static JSONObject createJsonObjFromMotionEvent(MotionEvent motionEvent, int w, int h) {
        Log.d("motionEvent: " + motionEvent.getAction(), "  x=" + motionEvent.getX() + ",y=" + motionEvent.getY() + ",w=" + w + ",h=" + h);

        float x = motionEvent.getX() / w;
        float y = motionEvent.getY() / h;
        // Locale.US symbols keep a dot as the decimal separator. The pattern rounds to four
        // places, so 0.123456 becomes "0.1235".
        DecimalFormat fnum = new DecimalFormat("##0.0000", DecimalFormatSymbols.getInstance(Locale.US));
        String x1 = fnum.format(x);
        String y1 = fnum.format(y);

        JSONObject mTouchData = new JSONObject();
        try {
            mTouchData.put("getDownTime",motionEvent.getDownTime());//按下时的时间
            mTouchData.put("getEventTime",motionEvent.getEventTime());
            mTouchData.put("getAction", motionEvent.getAction());
            mTouchData.put("getMetaState", motionEvent.getMetaState());//按键标志位
            mTouchData.put("x", x1);
            mTouchData.put("y", y1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mTouchData;
    }
}
