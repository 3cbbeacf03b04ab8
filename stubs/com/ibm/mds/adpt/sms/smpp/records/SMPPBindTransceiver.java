/*
 * Stand-in for the JCA 1.5 SMPP resource adapter: bind_transceiver, opens an SMPP session that
 * both sends and receives.
 */
package com.ibm.mds.adpt.sms.smpp.records;

public class SMPPBindTransceiver extends SMPPRecord {

	private String systemId;
	private String password;

	public SMPPBindTransceiver() {
		super(0x09, "bind_transceiver");
	}

	public String getSystemId() {
		return systemId;
	}

	public void setSystemId(String systemId) {
		this.systemId = systemId;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
