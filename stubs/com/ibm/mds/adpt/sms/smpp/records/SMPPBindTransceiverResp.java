/*
 * Stand-in for the JCA 1.5 SMPP resource adapter: bind_transceiver_resp, the SMSC's answer to a
 * bind.
 */
package com.ibm.mds.adpt.sms.smpp.records;

public class SMPPBindTransceiverResp extends SMPPRecord {

	private String systemId;

	public SMPPBindTransceiverResp() {
		super(0x80000009, "bind_transceiver_resp");
	}

	public String getSystemId() {
		return systemId;
	}

	public void setSystemId(String systemId) {
		this.systemId = systemId;
	}
}
