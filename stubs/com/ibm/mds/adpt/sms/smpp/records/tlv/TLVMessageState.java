/*
 * Stand-in for the JCA 1.5 SMPP resource adapter: the message_state TLV of a delivery receipt.
 */
package com.ibm.mds.adpt.sms.smpp.records.tlv;

import com.ibm.mds.adpt.sms.smpp.records.TLV;

public class TLVMessageState extends TLV {

	private final byte messageState;

	public TLVMessageState(byte messageState) {
		super(0x0427);
		this.messageState = messageState;
	}

	public byte getMessageState() {
		return messageState;
	}
}
