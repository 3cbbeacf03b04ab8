/*
 * Stand-in for the JCA 1.5 SMPP resource adapter: where a connection goes (the SMSC's host and
 * port).
 */
package com.ibm.mds.adpt.sms.smpp.cci;

import javax.resource.cci.ConnectionSpec;

public class SMPPConnectionSpec implements ConnectionSpec {

	private final String host;
	private final int port;

	/**
	 * Only host and port are kept: the caller sends the bind with system id and password itself,
	 * and asks for delivery receipts per message.
	 */
	public SMPPConnectionSpec(String host, int port, String systemId, String password, boolean confirmDelivery) {
		this.host = host;
		this.port = port;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}
}
