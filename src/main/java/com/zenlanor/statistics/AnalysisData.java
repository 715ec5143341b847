/*
 * Plain holder of device and app fields, filled through setters and without getters, so its values
 * leave only through reflection-based serialization. Serialized with a default Gson, the JSON keys
 * are exactly these field names, not the setter names. Every value is text, including flags and
 * coordinates.
 */
package com.zenlanor.statistics;

/**
 * The device's facts that go with every post.
 */
class AnalysisData {

	/**
	 * Renaming any field changes its key in the serialized output.
	 */
	private String advertid;
	private String appid;
	private String appver;
	private String channel;
	private String density;
	private String guid;
	private String imei;
	private String ip;
	private String iscrack;
	private String ismobile;
	private String isp;
	/**
	 * Coordinates are kept as text, so the caller formats the numbers and they serialize as JSON
	 * strings such as "31.2".
	 */
	private String latitude;
	private String longitude;
	private String ln;
	private String mac;
	private String module;
	private String netStatus;
	private String netType;
	private String os;
	private String platform;
	private String sdkver;
	private String sim;
	private String sr;
	private String tel;
	private String timezone;
	private String udid;
	private String userId;
	/**
	 * A field left unset stays null, and a default Gson leaves it out of the JSON entirely.
	 */
	private String vendorid;

	public void setAdvertid(String advertid) {
		this.advertid = advertid;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public void setAppver(String appver) {
		this.appver = appver;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public void setDensity(String density) {
		this.density = density;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public void setIscrack(String iscrack) {
		this.iscrack = iscrack;
	}

	public void setIsmobile(String ismobile) {
		this.ismobile = ismobile;
	}

	public void setIsp(String isp) {
		this.isp = isp;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public void setLn(String ln) {
		this.ln = ln;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public void setModule(String module) {
		this.module = module;
	}

	public void setNetStatus(String netStatus) {
		this.netStatus = netStatus;
	}

	public void setNetType(String netType) {
		this.netType = netType;
	}

	public void setOs(String os) {
		this.os = os;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public void setSdkver(String sdkver) {
		this.sdkver = sdkver;
	}

	public void setSim(String sim) {
		this.sim = sim;
	}

	public void setSr(String sr) {
		this.sr = sr;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public void setTimezone(String timezone) {
		this.timezone = timezone;
	}

	public void setUdid(String udid) {
		this.udid = udid;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setVendorid(String vendorid) {
		this.vendorid = vendorid;
	}
}
