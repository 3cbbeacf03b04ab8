package com.ibm.mds.sms.comm;

import com.ibm.mds.comm.UtilityObject;

import javax.resource.cci.Record;

/**
 * Base of the translators between SMS service messages and a network protocol's records. It holds
 * the settings of the network the records are meant for.
 */
public abstract class SmsMessageTranslator extends UtilityObject {

	private String encoding;
	private int maxMessageLength;
	private boolean receiptRequired;
	private String dataCoding;
	private int maxTargets;

	public SmsMessageTranslator(String encoding) {
		this.encoding = encoding;
	}

	public void setMaxMessageLength(int maxMessageLength) {
		this.maxMessageLength = maxMessageLength;
	}

	public void setReceiptRequired(boolean receiptRequired) {
		this.receiptRequired = receiptRequired;
	}

	public boolean isReceiptRequired() {
		return receiptRequired;
	}

	public void setDataCoding(String dataCoding) {
		this.dataCoding = dataCoding;
	}

	public String getDataCoding() {
		return dataCoding;
	}

	public void setMaxTargets(int maxTargets) {
		this.maxTargets = maxTargets;
	}

	public abstract Message translateProtocolMessage(Record msg);
}
