/*
 * Bean for one row of the event table, and when serialized by Gson, one element of the events
 * array that PostDataManager posts and PreferenceUtil caches. Gson uses these field names, such as
 * currentEvent, as JSON keys in both places. Renaming a field therefore changes the posted keys,
 * and a cached event stored under the old name reads back with that field null.
 */
package com.zenlanor.statistics;

/**
 * One statistics event, as stored in the event table and posted.
 */
class Event {

	/**
	 * Mirrors the table's AUTOINCREMENT key and stays 0 until it is set; Gson writes it into posts
	 * and caches like the other fields.
	 */
	private int eventId;
	private String currentEvent;
	private String isFirst;
	/**
	 * Times, durations and counts are held as text, matching the TEXT columns of the table.
	 */
	private String eventTime;
	private String duration;
	private String defineId;
	/**
	 * Corresponds in position to the table's activityid column; the names differ, so any mapping
	 * between them goes by column order, not by name.
	 */
	private String pageid;
	private String sessionId;
	private String params;
	private String pagedur;
	private String prepageid;
	private String moduleid;
	private String modulecnt;

	public int getEventId() {
		return eventId;
	}

	public void setEventId(int eventId) {
		this.eventId = eventId;
	}

	public String getCurrentEvent() {
		return currentEvent;
	}

	public void setCurrentEvent(String currentEvent) {
		this.currentEvent = currentEvent;
	}

	public String getIsFirst() {
		return isFirst;
	}

	public void setIsFirst(String isFirst) {
		this.isFirst = isFirst;
	}

	public String getEventTime() {
		return eventTime;
	}

	public void setEventTime(String eventTime) {
		this.eventTime = eventTime;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getDefineId() {
		return defineId;
	}

	public void setDefineId(String defineId) {
		this.defineId = defineId;
	}

	public String getPageid() {
		return pageid;
	}

	public void setPageid(String pageid) {
		this.pageid = pageid;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getParams() {
		return params;
	}

	public void setParams(String params) {
		this.params = params;
	}

	public String getPagedur() {
		return pagedur;
	}

	public void setPagedur(String pagedur) {
		this.pagedur = pagedur;
	}

	public String getPrepageid() {
		return prepageid;
	}

	public void setPrepageid(String prepageid) {
		this.prepageid = prepageid;
	}

	public String getModuleid() {
		return moduleid;
	}

	public void setModuleid(String moduleid) {
		this.moduleid = moduleid;
	}

	public String getModulecnt() {
		return modulecnt;
	}

	public void setModulecnt(String modulecnt) {
		this.modulecnt = modulecnt;
	}
}
