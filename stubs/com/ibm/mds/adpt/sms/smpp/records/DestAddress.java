/*
 * Stand-in for the JCA 1.5 SMPP resource adapter: one SME destination of a submit_multi.
 */
package com.ibm.mds.adpt.sms.smpp.records;

import java.io.Serializable;

public class DestAddress implements Serializable {

	private byte destAddrTon;
	private byte destAddrNpi;
	private String destinationAddr;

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
