/*
 * Stand-in for the JCA 1.5 SMPP resource adapter: submit_multi, one message to several
 * destinations.
 */
package com.ibm.mds.adpt.sms.smpp.records;

public class SMPPSubmitMultiSM extends SMPPSubmitRecord {

	// number_of_dests as the caller gives it; the codec writes the length of destAddress
	private byte numberOfDests;
	private DestAddress[] destAddress;

	public SMPPSubmitMultiSM() {
		super(0x21, "submit_multi");
	}

	public void setNumberOfDests(byte numberOfDests) {
		this.numberOfDests = numberOfDests;
	}

	public DestAddress[] getDestAddress() {
		return destAddress;
	}

	public void setDestAddress(DestAddress[] destAddress) {
		this.destAddress = destAddress;
	}
}
