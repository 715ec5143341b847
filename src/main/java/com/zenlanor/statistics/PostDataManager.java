/*
 * Sends a batch of events over HTTP. post builds a map with freshly gathered device data and the
 * events, picks the single-event or multi-event endpoint by batch size, writes the Gson JSON and
 * judges success by the status code. Any exception along the way is logged and turned into false,
 * and the connection is always released.
 */
package com.zenlanor.statistics;

import android.content.Context;

import com.google.gson.Gson;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Posts events with this device's facts as one JSON body: {"device":{...},"events":[...]}.
 */
class PostDataManager {

	private static final int TIMEOUT = 10 * 1000;
	private Context context;

	PostDataManager(Context context) {
		this.context = context;
	}

	/**
	 * True only when the server answers 200.
	 */
	boolean post(ArrayList<Event> events) {
		Map<String, Object> body = new HashMap<String, Object>();
		// Device data is gathered anew for every post, from the context given at construction.
		body.put("device", new DeviceManager(context).getAnalysisData());
		body.put("events", events);
		// Exactly one event uses URL_EVENT; any other count, including zero, uses URL_MULT_EVENT.
		String url = events.size() == 1 ? CyConstants.URL_EVENT : CyConstants.URL_MULT_EVENT;
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			// Writing the body sends the request, and getResponseCode then waits for the answer
			// within the 10 s read timeout.
			OutputStream out = conn.getOutputStream();
			out.write(new Gson().toJson(body).getBytes("UTF-8"));
			out.close();
			int code = conn.getResponseCode();
			CyouLog.d("post " + events.size() + " events: " + code);
			// Any other status, such as 201 or 204, counts as failure.
			return code == HttpURLConnection.HTTP_OK;
		} catch (Exception e) {
			CyouLog.e("post failed: " + e.getMessage());
			return false;
		} finally {
			if (conn != null) {
				// Disconnecting in finally releases the connection on every path, including after
				// an exception.
				conn.disconnect();
			}
		}
	}
}
