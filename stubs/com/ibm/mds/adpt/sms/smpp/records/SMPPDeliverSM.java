/*
 * Stand-in for the JCA 1.5 SMPP resource adapter: deliver_sm, a message or delivery receipt from
 * the SMSC.
 */
package com.ibm.mds.adpt.sms.smpp.records;

public class SMPPDeliverSM extends SMPPRecord {

	private String sourceAddr;
	private String destinationAddr;
	private byte esmClass;
	private String shortMessage;

	public SMPPDeliverSM() {
		super(0x05, "deliver_sm");
	}

	public String getSourceAddr() {
		return sourceAddr;
	}

	public void setSourceAddr(String sourceAddr) {
		this.sourceAddr = sourceAddr;
	}

	public String getDestinationAddr() {
		return destinationAddr;
	}

	public void setDestinationAddr(String destinationAddr) {
		this.destinationAddr = destinationAddr;
	}

	public byte getEsmClass() {
		return esmClass;
	}

	public void setEsmClass(byte esmClass) {
		this.esmClass = esmClass;
	}

	public String getShortMessage() {
		return shortMessage;
	}

	public void setShortMessage(String shortMessage) {
		this.shortMessage = shortMessage;
	}
}
