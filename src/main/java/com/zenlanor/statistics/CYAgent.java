/*
 * Records analytics events through static methods: session start and stop, custom, module and page
 * events. Each event is stored in a local database via DBManager, then either handed to WorkThread
 * at once (collect type 0) or left for a periodic timer (type 1). onPause caches a stop event in
 * preferences. The next onResume either keeps the session or, past the timeout, flushes the cached
 * stop and page events and starts a new session. postNativeData drains stored events in batches of
 * at most 50 and deletes each batch only after a successful post. launchApp stores the context and
 * loads the collect cycle and type; until then, type 0 and a one-minute cycle apply.
 */
package com.zenlanor.statistics;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 使用CYAgent进行SDK的初始化和数据的采集
 * 
 * 您可以根据Activity的生命周期调用CYAgent的onResume和onPause函数
 * 
 */
public class CYAgent {

	public static boolean DEBUG = false;
	/** 唯一标识一个玩家，默认为空 */
	public static String USER_ID = "";

	/** 当前程序启动唯一标识 */
	protected static String SESSION_ID;
	/** 判断该用户是否是第一次打开游戏 */
	protected static int isFirst;
	/** session开始时间 */
	protected static long SESSION_START;
	/** session过期时间 */
	protected static int SESSION_TIMEOUT = 30;
	/** 渠道ID */
	protected static String CHANNEL_ID;
	/** APPID */
	protected static String APP_ID;
	/** context */
	static Context context;
	
	/** collect type:0 real-time; 1 timer */
	private static int CY_COLLECT_TYPE = 0;
	/**
	 * Minutes between timer uploads, so 1 gives 60000 ms.
	 */
	private static int CY_COLLECT_CYCLE = 1;
	/**
	 * Prevents scheduling a second timer; reset whenever the timer is cancelled.
	 */
	private static boolean TIMER_STARTED = false;
	private static Timer timer = null;
	
	/** 获取页面的id */
	private static String PAGE_ID = "";
	/** 获取前一个页面的id */
	private static String PRE_PAGE_ID = "";
	/** 获取页面停留的时间(单位：秒) */
	private static long PAGE_DURING = 0L;
	/** 获取页面开始时间(单位：毫秒) */
	private static long PAGE_START_TIME = 0L;
	/** 单次发送事件数上限 */
	private static final int DEFAULT_COUNT = 50;
	
	/** work thread */
	private static WorkThread workThread;
	static {
		// Obtains the work thread when the class loads, before any public method runs.
		workThread = WorkThread.getInstance();
	}
	
	/**
	 * launch app
	 * 初始化时候调用这个函数
	 * 
	 * @param context
	 * 
	 */
	public static void launchApp(Context context) {
		// With a null context, only an error is logged, and the stored context and config stay
		// unchanged.
		if(context == null) {
			CyouLog.e("launchApp:context is null");
		} else {
			CYAgent.context = context;
			loadConfig(context);
		}
	}
	
	/**
	 * 循环获取本地的数据，发往对应的服务器
	 */
	static void startTimer() {
		if(!TIMER_STARTED) {
			// A new daemon Timer is built each time, because a cancelled Timer cannot schedule
			// again. A cycle of 2 gives a first run after 120000 ms, then one every 120000 ms.
			timer = new Timer(true);
			TimerTask timerTask = new TimerTask() {  
		        @Override  
		        public void run() { 
		        	workThread.postNativeEvents();
		        } 
			};
		    timer.schedule(timerTask, CY_COLLECT_CYCLE * 60 * 1000, CY_COLLECT_CYCLE * 60 * 1000);
		    TIMER_STARTED = true;
		    CyouLog.d("timer started");
		}
	}
	
	/**
	 * Wraps the single event in a list and returns whatever insertEvent returns; callers post that
	 * result.
	 */
	static ArrayList<Event> saveCurrentEvent(Context context, Event event) {
		DBManager dbManager = new DBManager(context);
		ArrayList<Event> events = new ArrayList<Event>();
		events.add(event);
		return dbManager.insertEvent(events);
	}
	
	/**
	 * 将数据库中的数据，通过网络发往对用的服务器
	 * 并且删除数据表中的事件
	 */
	static boolean postNativeData(Context context) {
		
		// Offline, nothing is posted and true is returned. False comes only from an empty table or
		// a failed batch.
		if (Utils.hasInternet(context)) {
			
			DBManager dbManager = new DBManager(context);
			PostDataManager manager = new PostDataManager(context);
			int count = dbManager.getCount();
			// Three cases: a count of 0 or less cancels the timer and returns false; 1 to 50
			// events are posted in one call; more than 50 are sent in batches.
			if (count <= 0 || count > DEFAULT_COUNT) {
				if (count <= DEFAULT_COUNT) {
					//停止定时器
					if(timer != null) {
						CyouLog.d("stop timer");
						timer.cancel();
						TIMER_STARTED = false;
					}
					return false;
				}
				int repCount = 0;
				// For 120 events, 120 / 50 = 2 is non-zero, so repCount is 3 and the batches are
				// 50, 50 and 20.
				if(count / DEFAULT_COUNT == 0) {
					repCount = count / DEFAULT_COUNT;
				} else {
					repCount = (count / DEFAULT_COUNT) + 1;
				}
				
				for(int i = 0; i < repCount; i++) {
					
					// Each deleted batch lets the next query return the following events. A failed
					// post returns false and leaves the rest stored.
					ArrayList<Event> tmpArray = dbManager.query(DEFAULT_COUNT);
					if (tmpArray != null && tmpArray.size() > 0) {
						boolean result = manager.post(tmpArray);
						if (!result) {
							CyouLog.d("post data failed");
							return false;
						}
						CyouLog.d("post data success");
						dbManager.delete(tmpArray);
					}
				
				}
			} else {
				// A failed post here keeps the events stored, but the method still returns true.
				ArrayList<Event> eventArray = dbManager.query(count);
				boolean result = manager.post(eventArray);
				
				if (result) {
					CyouLog.d("post data success");
					dbManager.delete(eventArray);
				} else {
					CyouLog.d("post data failed");
				}
			}
			
		}
		

		
		return true;
	}
	
	/**
	 * 将当前事件，通过网络发送到对用的服务器
	 * 
	 * @param context
	 * @param events
	 */
	static void postCurrentEvent(Context context, ArrayList<Event> events) {
		
		// The events are deleted only after a successful post; offline or on failure, they stay
		// stored for postNativeData.
		if (Utils.hasInternet(context)) {
			
			DBManager dbManager = new DBManager(context);
			PostDataManager manager = new PostDataManager(context);
			boolean postResult = manager.post(events);
			if (postResult) {
				CyouLog.d("post data success");
				dbManager.delete(events);
			} else {
				CyouLog.d("post data failed");
			}
		}
	}
	
	/**
	 * Reads the upload cycle in minutes and the collect type that chooses immediate or timed
	 * posting.
	 */
	static void loadConfig(Context context) {
		DeviceManager dm = new DeviceManager(context);
		CY_COLLECT_CYCLE = dm.getCollectCircle();
		CY_COLLECT_TYPE = dm.getCollectType();
	}

	/**
	 * when session start, call this function
	 * 
	 * 根据Activity的生命周期,每个Activity的onResume函数中调用本函数
	 * 
	 */
	public static void onResume(Context context) {
		
		// A null context falls back to the last stored one.
		if(context == null) {
			context = CYAgent.context;
		} else {
			CYAgent.context = context;
		}
		
		// The cached event is the stop event saved by onPause.
		Event cacheEvent = PreferenceUtil.getCacheEvent(context);
		if (cacheEvent != null) {
			// Both times are in seconds. For example, a pause at 1000 and a resume at 1031 exceeds
			// the 30 s timeout and starts a new session. A resume at 1020 keeps the current
			// session, unless this is a new process without one.
			long cacheStopTime = Long.parseLong(cacheEvent.getEventTime());
			long currentTime = System.currentTimeMillis() / 1000 ;
			long timeInterval = currentTime - cacheStopTime;
			if (timeInterval > SESSION_TIMEOUT || TextUtils.isEmpty(SESSION_ID)) {
				
				PAGE_ID = "";
				PRE_PAGE_ID = "";
				PAGE_DURING = 0L;
				PAGE_START_TIME = 0L;
				
				Event pageEvent = PreferenceUtil.getPageEvent(context);
				// The cached page event is flushed only when it belongs to the same session as the
				// stop event being flushed.
				if(pageEvent != null && cacheEvent.getSessionId().equals(pageEvent.getSessionId())){
					ArrayList<Event> events = saveCurrentEvent(context, pageEvent);
					workThread.postEvents(events);
					PreferenceUtil.clearPageEventCache(context);
				}
				
				//save session last close event
				ArrayList<Event> events = saveCurrentEvent(context, cacheEvent);
				workThread.postEvents(events);
				// Clearing the stop cache lets later resumes in this session skip this block,
				// since SESSION_ID is now set.
				PreferenceUtil.clearStopEventCache(context);
				
				//create new event
				isFirst = PreferenceUtil.isFirst(context);
				
				if (isFirst == 1) {
					PreferenceUtil.setFirst(context);
				}
				SESSION_ID = generateSeesion(context);
				Event event = new Event();
				event.setCurrentEvent("start");
				event.setIsFirst(String.valueOf(isFirst));
				event.setEventTime(Utils.getTime());
				event.setDuration("");
				event.setDefineId("");
				event.setSessionId(SESSION_ID);
				ArrayList<Event> startEvents = saveCurrentEvent(context, event);
				
				// Type 1 starts the timer instead of posting now, type 0 posts now, and any other
				// value does neither.
				if(CY_COLLECT_TYPE == 1) {
					//start post task
					startTimer();
				} else if(CY_COLLECT_TYPE == 0) {
					workThread.postEvents(startEvents);
				}
				
				// Stored events are requested for upload whatever the collect type is.
				workThread.postNativeEvents();
			}
		}
		
		// Runs on the first resume in the process, unless a cached stop event started the session
		// above. If no app id is available, SESSION_ID stays empty and this runs on every resume.
		if(TextUtils.isEmpty(SESSION_ID)) {
			
			SESSION_ID = generateSeesion(context);
			isFirst = PreferenceUtil.isFirst(context);
			
			if (isFirst == 1) {
				PreferenceUtil.setFirst(context);
			}
			//create start event
			Event event = new Event();
			event.setCurrentEvent("start");
			event.setIsFirst(String.valueOf(isFirst));
			event.setEventTime(Utils.getTime());
			event.setDuration("");
			event.setDefineId("");
			event.setSessionId(SESSION_ID);
			ArrayList<Event> events = saveCurrentEvent(context, event);
				
			if(CY_COLLECT_TYPE == 1) {
				//start post task
				startTimer();
			} else if(CY_COLLECT_TYPE == 0) {
				workThread.postEvents(events);
			}
			
			workThread.postNativeEvents();
		}
	}

	/**
	 * when session end, call this function 一定要使用
	 * 
	 * 根据Activity的生命周期每个Activity的onPause函数中调用本函数
	 * 
	 */
	public static void onPause(Context context) {
		if (context == null) {
			context = CYAgent.context;
		} else {
			CYAgent.context = context;
		}
		
		if(TextUtils.isEmpty(SESSION_ID))
			return;
		// SESSION_START is set in seconds by generateSeesion, so the duration runs from session
		// start, not from the last resume. A start at 1000 and a pause at 1300 cache a stop event
		// with time 1300 and duration 300.
		if(SESSION_START != 0) {
			long sessionClose = System.currentTimeMillis() / 1000;
			long sessionDuring = sessionClose - SESSION_START;
			// A negative duration, from a clock set backwards, caches nothing.
			if (sessionDuring >= 0) {
				//保存session终止事件
				Event exitEvent = new Event();
				exitEvent.setCurrentEvent("stop");
				exitEvent.setDefineId("");
				exitEvent.setEventTime(String.valueOf(sessionClose));
				exitEvent.setIsFirst("");
				exitEvent.setDuration(String.valueOf(sessionDuring));
				exitEvent.setSessionId(SESSION_ID);
				//将退出时间保存到preference中
				PreferenceUtil.setCacheEvent(context, exitEvent);
			}
		}
	}
	
	/**
	 * 自定义事件，每个事件不要传递参数
	 * 
	 * @param context
	 * @param eventId
	 */
	public static void onEvent(Context context, String eventId) {
		if (context == null) {
			context = CYAgent.context;
		} else {
			CYAgent.context = context;
		}
		// Uses the current SESSION_ID, which is still null before the first session starts.
		Event event = new Event();
		event.setCurrentEvent("define");
		event.setDefineId(eventId);
		event.setEventTime(Utils.getTime());
		event.setIsFirst("");
		event.setDuration("");
		event.setSessionId(SESSION_ID);
		
		ArrayList<Event> events = saveCurrentEvent(context, event);
		if(CY_COLLECT_TYPE == 1) {
			//start post task
			startTimer();
		} else if(CY_COLLECT_TYPE == 0) {
			workThread.postEvents(events);
		}
	}

	/**
	 * 自定义事件，传递的參数是字符串形式
	 * 
	 * @param context
	 * @param eventId
	 * @param params
	 */
	public static void onEvent(Context context, String eventId,
			Map<String, String> params) {
		if (context == null) {
			context = CYAgent.context;
		} else {
			CYAgent.context = context;
		}
		Event event = new Event();
		event.setCurrentEvent("define");
		event.setDefineId(eventId);
		event.setEventTime(Utils.getTime());
		event.setIsFirst("");
		event.setDuration("");
		event.setSessionId(SESSION_ID);
		// Builds a JSON object of string values; a null or empty map leaves the event's params
		// unset.
		if (params != null && params.size() > 0) {
			JSONObject obj = new JSONObject();
			String value = "";
			Iterator<String> iter = params.keySet().iterator();
			while (iter.hasNext()) {
				String key = iter.next();
				value = params.get(key);
				try {
					obj.put(key, value);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			event.setParams(obj.toString());
		}
		ArrayList<Event> events = saveCurrentEvent(context, event);
		if(CY_COLLECT_TYPE == 1) {
			//start post task
			startTimer();
		} else if(CY_COLLECT_TYPE == 0) {
			workThread.postEvents(events);
		}
	}
	
	/**
	 * Like onEvent, but stores a module id and module count instead of a define id.
	 */
	public static void onMoudleEvent(Context context, String moduleid, String modulecnt) {
		if (context == null) {
			context = CYAgent.context;
		} else {
			CYAgent.context = context;
		}
		Event event = new Event();
		event.setCurrentEvent("module");
		event.setEventTime(Utils.getTime());
		event.setIsFirst("");
		event.setDuration("");
		event.setSessionId(SESSION_ID);
		event.setModuleid(moduleid);
		event.setModulecnt(modulecnt);
		ArrayList<Event> events = saveCurrentEvent(context, event);
		if(CY_COLLECT_TYPE == 1) {
			//start post task
			startTimer();
		} else if(CY_COLLECT_TYPE == 0) {
			workThread.postEvents(events);
		}
	}
	
	/**
	 * 记录当前页面id、前一个页面id以及开始时间
	 * 
	 * @param pageId
	 */
	public static void onPageStart(String pageId) {
		
		// The page that was current becomes the previous page, and the start time is taken in
		// milliseconds.
		PRE_PAGE_ID = PAGE_ID;
		PAGE_ID = pageId;
		PAGE_START_TIME = System.currentTimeMillis();
	}
	/**
	 * 在页面停留或者页面转移时，调用该函数，
	 * 然后，计算停留时间
	 * 并且通过saveCurrentEvent()保存在数据表中，通过workThread发往对应的服务器，
	 * 
	 * @param pageId，当前页面的id
	 */
	public static void onPageEnd(String pageId) {
		
		// A mismatched or null pageId resets all page tracking and records nothing; PAGE_ID starts
		// as "".
		if(!PAGE_ID.equals(pageId)) {
			CyouLog.e("The start pageid is not same as end pageid.");
			PAGE_ID = "";
			PRE_PAGE_ID = "";
			PAGE_DURING = 0L;
			PAGE_START_TIME = 0L;
		} else {	
			// Rounds elapsed milliseconds up to whole seconds: 1500 ms gives 2, 3000 ms gives 3, 0
			// ms gives 0.
			PAGE_DURING = (long) Math.ceil((System.currentTimeMillis() - PAGE_START_TIME) / 1000.);
			if(PAGE_DURING >= 0) {
				Event event = new Event();
				event.setCurrentEvent("page");
				event.setSessionId(SESSION_ID);
				event.setEventTime(Utils.getTime());
				event.setPageid(PAGE_ID); 
				event.setPagedur(String.valueOf(PAGE_DURING));
				event.setPrepageid(PRE_PAGE_ID);
				
				ArrayList<Event> events = saveCurrentEvent(context, event);
				if(CY_COLLECT_TYPE == 1) {
					//start post task
					startTimer();
				} else if(CY_COLLECT_TYPE == 0) {
					workThread.postEvents(events);
				}
			}
			
			// Caches a page event with page id "0" and this page as its previous page; onResume
			// flushes it when the next session starts.
			if(context != null) {
				Event event = new Event();
				event.setCurrentEvent("page");
				event.setSessionId(SESSION_ID);
				event.setEventTime(Utils.getTime());
				event.setPageid("0");
				event.setPrepageid(PAGE_ID);
				event.setPagedur("0");
				PreferenceUtil.setPageEvent(context, event);
			}
		}
		
	}

	public static String getDeviceUUID(Context context) {
		DeviceManager dm = new DeviceManager(context);
		return dm.getDeviceUuid();
	}

	/**
	 * The session id is an MD5 of the app id, the current time and the device UUID. Without an app
	 * id it is empty, but SESSION_START is set in seconds either way.
	 */
	private static String generateSeesion(Context context) {
		DeviceManager dm = new DeviceManager(context);
		String str = dm.getAppID();
		String sessionId = "";
		if (!TextUtils.isEmpty(str)) {
			String localDate = Utils.getTime();
			sessionId = Utils.md5(str + localDate + dm.getDeviceUuid());
		} else {
			CyouLog.e("app id is not available");
		}
		SESSION_START = System.currentTimeMillis() / 1000;
		return sessionId;
	}
	
	/**
	 * quit
	 * 
	 * quit work thread specially for temporary collect type
	 */
	public static void exit() {
		//停止定时器
		if(timer != null) {
			// Stopping the timer here also lets startTimer schedule a new one later.
			CyouLog.d("stop timer");
			timer.cancel();
			TIMER_STARTED = false;
		}
		// Quits the work thread after the timer is cancelled.
		workThread.quit();
	}
	
	/**
	 * 设置渠道id
	 * 
	 * @param channelID
	 */
	public static void setChannelId(String channelID) {
		CHANNEL_ID = channelID;
	}
	
	/**
	 * 手动设置app id
	 * 
	 * @param appId
	 */
	public static void setAppId(String appId) {
		APP_ID = appId;
	}
	
	/**
	 * Private constructor; every member is static.
	 */
	private CYAgent() {
		
	}

}
