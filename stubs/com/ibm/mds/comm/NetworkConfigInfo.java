/*
 * Stand-in for the platform's network configuration: one SMS network (SMSC) and how to reach it.
 * Equal settings are the same network: the session manager keys its session cache on it.
 */
package com.ibm.mds.comm;

import java.io.Serializable;

public class NetworkConfigInfo implements Serializable {

	private String name;
	private String remoteHost;
	private int remotePort;
	private String remoteID;
	private String remotePassword;
	private boolean confirmDelivery;
	private String encoding;
	private Integer maxMessageSize;
	private Integer maxTargetsSize;

	public NetworkConfigInfo(String name, String remoteHost, int remotePort, String remoteID,
			String remotePassword, boolean confirmDelivery, String encoding, Integer maxMessageSize,
			Integer maxTargetsSize) {
		this.name = name;
		this.remoteHost = remoteHost;
		this.remotePort = remotePort;
		this.remoteID = remoteID;
		this.remotePassword = remotePassword;
		this.confirmDelivery = confirmDelivery;
		this.encoding = encoding;
		this.maxMessageSize = maxMessageSize;
		this.maxTargetsSize = maxTargetsSize;
	}

	public String getName() {
		return name;
	}

	public String getRemoteHost() {
		return remoteHost;
	}

	public int getRemotePort() {
		return remotePort;
	}

	public String getRemoteID() {
		return remoteID;
	}

	public String getRemotePassword() {
		return remotePassword;
	}

	public boolean getConfirmDelivery() {
		return confirmDelivery;
	}

	public String getEncoding() {
		return encoding;
	}

	public Integer getMaxMessageSize() {
		return maxMessageSize;
	}

	public Integer getMaxTargetsSize() {
		return maxTargetsSize;
	}

	/**
	 * @return the settings as one line, the password left out
	 */
	public static String toString(NetworkConfigInfo info) {
		return "NetworkConfigInfo[name=" + info.name + ", host=" + info.remoteHost + ", port=" + info.remotePort
				+ ", systemId=" + info.remoteID + ", confirmDelivery=" + info.confirmDelivery + ", encoding="
				+ info.encoding + ", maxMessageSize=" + info.maxMessageSize + ", maxTargets="
				+ info.maxTargetsSize + "]";
	}

	public String toString() {
		return toString(this);
	}

	public boolean equals(Object other) {
		return other instanceof NetworkConfigInfo && toString().equals(other.toString())
				&& String.valueOf(remotePassword).equals(String.valueOf(((NetworkConfigInfo) other).remotePassword));
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
