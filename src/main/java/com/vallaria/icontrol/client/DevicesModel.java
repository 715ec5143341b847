/*
 * Serializable record of one discovered TV: address, data key, model, two ports, bitrate, frame
 * and audio settings, plus a timestamp. The dialog activity fills it by copying a broadcast
 * message. equals and hashCode use only msgType, ip and data, so two records with the same type,
 * address and data compare equal even when their ports or timestamps differ.
 */
package com.vallaria.icontrol.client;

import java.io.Serializable;

/**
 * 设备信息
 */
public class DevicesModel implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Defaults to 0; the device list only admits records copied from messages of type 1.
     */
    int msgType = 0;

    String ip;

    /**
     * Serves as the key in the activity's serverMap.
     */
    String data;

    String model;

    int port;

    int port2;

    public int mbit = 0;

    public int mframe = 0;

    public int audio = 0;

    /**
     * Set when the object is created and overwritten with the current time on each copy from a
     * message.
     */
    private long timeStamp = System.currentTimeMillis();

    @Override
    public boolean equals(Object o) {
        // Null fields match only other null fields, so two records with null ip and data and the
        // same msgType are equal.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DevicesModel that = (DevicesModel) o;

        if (msgType != that.msgType) return false;
        if (ip != null ? !ip.equals(that.ip) : that.ip != null) return false;
        if (data != null ? !data.equals(that.data) : that.data != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Combines the same three fields as equals with the usual 31 multiplier, so equal records
        // hash alike.
        int result = msgType;
        result = 31 * result + (ip != null ? ip.hashCode() : 0);
        result = 31 * result + (data != null ? data.hashCode() : 0);
        return result;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public int getPort2() {
        return port2;
    }

    public void setPort2(int port2) {
        this.port2 = port2;
    }

    public int getMbit() {
        return mbit;
    }

    public void setMbit(int mbit) {
        this.mbit = mbit;
    }

    public int getMframe() {
        return mframe;
    }

    public void setMframe(int mframe) {
        this.mframe = mframe;
    }

    public int getAudio() {
        return audio;
    }

    public void setAudio(int audio) {
        this.audio = audio;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long ts) {
        this.timeStamp = ts;
    }
}
