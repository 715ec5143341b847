/*
 * Holds one decoded device broadcast. Equality and hash use only msgType, ip and data, so two
 * messages that differ only in port, model or media fields count as the same key in maps and sets.
 */
package com.obrotix;

public class BRMsg {
	public int msgType = 0;
	public String ip = "";
	public String data = "";
	public int port = 0;
	public int port2 = 0;
	public String model = "";
	public int mbit = 0;
	public int mframe = 0;
	public int audio = 0;

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		BRMsg brMsg = (BRMsg) o;

		if (msgType != brMsg.msgType)
			return false;
		if (ip != null ? !ip.equals(brMsg.ip) : brMsg.ip != null)
			return false;
		if (data != null ? !data.equals(brMsg.data) : brMsg.data != null)
			return false;

		return true;
	}

	@Override
	public int hashCode() {
		// Combines the same three fields that equals compares, with the usual multiplier of 31, so
		// equal messages always hash alike.
		int result = msgType;
		result = 31 * result + (ip != null ? ip.hashCode() : 0);
		result = 31 * result + (data != null ? data.hashCode() : 0);
		return result;
	}
}
