/*
 * Stand-in for the JCA 1.5 SMPP resource adapter: the CCI record every SMPP PDU record extends, a
 * header plus the optional parameters (TLVs).
 */
package com.ibm.mds.adpt.sms.smpp.records;

import java.util.List;
import java.util.Vector;

import javax.resource.cci.Record;

public abstract class SMPPRecord implements Record {

	private SMPPHeader header = new SMPPHeader();
	private Vector optionalParamList = new Vector();
	private String recordName;
	private String recordShortDescription;

	/**
	 * @param commandId the SMPP command id of this PDU
	 * @param recordName the SMPP name of this PDU, e.g. "submit_sm"
	 */
	protected SMPPRecord(int commandId, String recordName) {
		header.setCommandId(commandId);
		this.recordName = recordName;
		this.recordShortDescription = "SMPP " + recordName + " PDU";
	}

	public SMPPHeader getHeader() {
		return header;
	}

	public void setHeader(SMPPHeader header) {
		this.header = header;
	}

	/**
	 * @return the TLVs of this PDU, a Vector of TLV
	 */
	public List getOptionalParamList() {
		return optionalParamList;
	}

	public void setOptionalParamList(Vector optionalParamList) {
		this.optionalParamList = optionalParamList;
	}

	public String getRecordName() {
		return recordName;
	}

	public void setRecordName(String recordName) {
		this.recordName = recordName;
	}

	public String getRecordShortDescription() {
		return recordShortDescription;
	}

	public void setRecordShortDescription(String recordShortDescription) {
		this.recordShortDescription = recordShortDescription;
	}

	/**
	 * @return a copy with its own header and TLV list (the TLVs themselves are shared)
	 */
	public Object clone() throws CloneNotSupportedException {
		SMPPRecord copy = (SMPPRecord) super.clone();
		copy.header = (SMPPHeader) header.clone();
		copy.optionalParamList = (Vector) optionalParamList.clone();
		return copy;
	}
}
