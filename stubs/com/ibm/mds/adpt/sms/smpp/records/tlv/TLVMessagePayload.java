/*
 * Stand-in for the JCA 1.5 SMPP resource adapter: the message_payload TLV, the message text when
 * it is too long for short_message; the codec puts it on the wire in the record's data coding.
 */
package com.ibm.mds.adpt.sms.smpp.records.tlv;

import com.ibm.mds.adpt.sms.smpp.records.TLV;

public class TLVMessagePayload extends TLV {

	private final String messagePayload;

	public TLVMessagePayload(String messagePayload) {
		super(0x0424);
		this.messagePayload = messagePayload;
	}

	public String getMessagePayload() {
		return messagePayload;
	}
}
