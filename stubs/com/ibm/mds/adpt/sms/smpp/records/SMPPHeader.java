/*
 * Stand-in for the JCA 1.5 SMPP resource adapter: the four header fields of an SMPP PDU.
 */
package com.ibm.mds.adpt.sms.smpp.records;

import java.io.Serializable;

public class SMPPHeader implements Cloneable, Serializable {

	private int commandLength;
	private int commandId;
	private int commandStatus;
	private int sequenceNumber;

	public int getCommandLength() {
		return commandLength;
	}

	public void setCommandLength(int commandLength) {
		this.commandLength = commandLength;
	}

	public int getCommandId() {
		return commandId;
	}

	public void setCommandId(int commandId) {
		this.commandId = commandId;
	}

	public int getCommandStatus() {
		return commandStatus;
	}

	public void setCommandStatus(int commandStatus) {
		this.commandStatus = commandStatus;
	}

	public int getSequenceNumber() {
		return sequenceNumber;
	}

	public void setSequenceNumber(int sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}

	protected Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
