/*
 * Stand-in for the JCA 1.5 SMPP resource adapter: submit_multi_resp, the SMSC's answer to a
 * submit_multi, with the destinations it could not take.
 */
package com.ibm.mds.adpt.sms.smpp.records;

public class SMPPSubmitMultiSMResp extends SMPPRecord {

	private String messageId = "";
	private UnsuccessSme[] unsuccessSme = new UnsuccessSme[0];

	public SMPPSubmitMultiSMResp() {
		super(0x80000021, "submit_multi_resp");
	}

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	/**
	 * @return no_unsuccess, the number of unsuccessful destinations
	 */
	public byte getNoUnsuccess() {
		return (byte) unsuccessSme.length;
	}

	public UnsuccessSme[] getUnsuccessSme() {
		return unsuccessSme;
	}

	public void setUnsuccessSme(UnsuccessSme[] unsuccessSme) {
		this.unsuccessSme = unsuccessSme;
	}
}
