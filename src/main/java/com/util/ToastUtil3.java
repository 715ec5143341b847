/*
 * Shows toasts through one static Toast, so a new message replaces the one on screen instead of
 * queueing behind it. showToastInThead posts to the main looper so worker threads can call it.
 */
package com.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.vallaria.icontrol.client.Constants;

public class ToastUtil3 {
	protected static Toast toast = null;  
	private static String oldMsg;  
	private static long oneTime = 0;  
	private static long twoTime = 0;
	public static void showToast(Context context, String s) {  
		// When Constants.TOAST_HIDE is set, every toast is suppressed.
		if (Constants.TOAST_HIDE)  
				return;
		// The context is used only when the Toast is first created; later calls just change its
		// text.
		if (toast != null) {  
            toast.setText(s);  
        } else {  
            toast = Toast.makeText(context, s, Toast.LENGTH_LONG);  
        }  
        toast.show(); 
	}

	
	public static void showToastInThead(final Context context,final String str) {
		Handler handler = new Handler(Looper.getMainLooper());    
		handler.post(new Runnable() {    
		    public void run() {    
		    	ToastUtil3.showToast(context, str);
		    }    
		});
	}
}
