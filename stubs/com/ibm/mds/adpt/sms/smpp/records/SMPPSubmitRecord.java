/*
 * Stand-in for the JCA 1.5 SMPP resource adapter: the fields submit_sm and submit_multi share. The
 * short message is text; the codec puts it on the wire in the record's data coding.
 */
package com.ibm.mds.adpt.sms.smpp.records;

public abstract class SMPPSubmitRecord extends SMPPRecord {

	private String serviceType;
	private byte sourceAddrTon;
	private byte sourceAddrNpi;
	private String sourceAddr;
	private byte esmClass;
	private byte protocolId;
	private byte priorityFlag;
	private String scheduleDeliveryTime;
	private String validityPeriod;
	private byte registeredDelivery;
	private byte replaceIfPresentFlag;
	private byte dataCoding;
	private byte smDefaultMsgId;
	// sm_length as the caller gives it; the codec writes the encoded length
	private byte smLength;
	private String shortMessage;

	protected SMPPSubmitRecord(int commandId, String recordName) {
		super(commandId, recordName);
	}

	public String getServiceType() {
		return serviceType;
	}

	public void setServiceType(String serviceType) {
		this.serviceType = serviceType;
	}

	public byte getSourceAddrTon() {
		return sourceAddrTon;
	}

	public void setSourceAddrTon(byte sourceAddrTon) {
		this.sourceAddrTon = sourceAddrTon;
	}

	public byte getSourceAddrNpi() {
		return sourceAddrNpi;
	}

	public void setSourceAddrNpi(byte sourceAddrNpi) {
		this.sourceAddrNpi = sourceAddrNpi;
	}

	public String getSourceAddr() {
		return sourceAddr;
	}

	public void setSourceAddr(String sourceAddr) {
		this.sourceAddr = sourceAddr;
	}

	public byte getEsmClass() {
		return esmClass;
	}

	public void setEsmClass(byte esmClass) {
		this.esmClass = esmClass;
	}

	public byte getProtocolId() {
		return protocolId;
	}

	public void setProtocolId(byte protocolId) {
		this.protocolId = protocolId;
	}

	public byte getPriorityFlag() {
		return priorityFlag;
	}

	public void setPriorityFlag(byte priorityFlag) {
		this.priorityFlag = priorityFlag;
	}

	public String getScheduleDeliveryTime() {
		return scheduleDeliveryTime;
	}

	public void setScheduleDeliveryTime(String scheduleDeliveryTime) {
		this.scheduleDeliveryTime = scheduleDeliveryTime;
	}

	public String getValidityPeriod() {
		return validityPeriod;
	}

	public void setValidityPeriod(String validityPeriod) {
		this.validityPeriod = validityPeriod;
	}

	public byte getRegisteredDelivery() {
		return registeredDelivery;
	}

	public void setRegisteredDelivery(byte registeredDelivery) {
		this.registeredDelivery = registeredDelivery;
	}

	public byte getReplaceIfPresentFlag() {
		return replaceIfPresentFlag;
	}

	public void setReplaceIfPresentFlag(byte replaceIfPresentFlag) {
		this.replaceIfPresentFlag = replaceIfPresentFlag;
	}

	public byte getDataCoding() {
		return dataCoding;
	}

	public void setDataCoding(byte dataCoding) {
		this.dataCoding = dataCoding;
	}

	public byte getSmDefaultMsgId() {
		return smDefaultMsgId;
	}

	public void setSmDefaultMsgId(byte smDefaultMsgId) {
		this.smDefaultMsgId = smDefaultMsgId;
	}

	public void setSmLength(byte smLength) {
		this.smLength = smLength;
	}

	public String getShortMessage() {
		return shortMessage;
	}

	public void setShortMessage(String shortMessage) {
		this.shortMessage = shortMessage;
	}
}
