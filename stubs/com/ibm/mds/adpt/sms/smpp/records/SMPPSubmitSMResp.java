/*
 * Stand-in for the JCA 1.5 SMPP resource adapter: submit_sm_resp, the SMSC's answer to a
 * submit_sm.
 */
package com.ibm.mds.adpt.sms.smpp.records;

public class SMPPSubmitSMResp extends SMPPRecord {

	private String messageId = "";

	public SMPPSubmitSMResp() {
		super(0x80000004, "submit_sm_resp");
	}

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}
}
