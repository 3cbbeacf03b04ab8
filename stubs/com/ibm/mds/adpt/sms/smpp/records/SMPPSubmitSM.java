/*
 * Stand-in for the JCA 1.5 SMPP resource adapter: submit_sm, one message to one destination.
 */
package com.ibm.mds.adpt.sms.smpp.records;

public class SMPPSubmitSM extends SMPPSubmitRecord {

	private byte destAddrTon;
	private byte destAddrNpi;
	private String destinationAddr;

	public SMPPSubmitSM() {
		super(0x04, "submit_sm");
	}

	public byte getDestAddrTon() {
		return destAddrTon;
	}

	public void setDestAddrTon(byte destAddrTon) {
		this.destAddrTon = destAddrTon;
	}

	public byte getDestAddrNpi() {
		return destAddrNpi;
	}

	public void setDestAddrNpi(byte destAddrNpi) {
		this.destAddrNpi = destAddrNpi;
	}

	public String getDestinationAddr() {
		return destinationAddr;
	}

	public void setDestinationAddr(String destinationAddr) {
		this.destinationAddr = destinationAddr;
	}
}
