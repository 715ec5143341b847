/*
 * Callbacks through which touch gestures and key clicks are reported for sending.
 */
package com.event;

import android.view.MotionEvent;

public interface IEventSender {

    void onTouchEvent(MotionEvent event,int w,int h);
    void onClick(int keyCode);
    void onLongClick(int keyCode);

}
