/*
 * Stand-in for the JCA 1.5 SMPP resource adapter: the receipted_message_id TLV of a delivery
 * receipt, the SMSC's id of the receipted message.
 */
package com.ibm.mds.adpt.sms.smpp.records.tlv;

import com.ibm.mds.adpt.sms.smpp.records.TLV;

public class TLVReceiptedMessageID extends TLV {

	private final String receiptedMessageID;

	public TLVReceiptedMessageID(String receiptedMessageID) {
		super(0x001E);
		this.receiptedMessageID = receiptedMessageID;
	}

	public String getReceiptedMessageID() {
		return receiptedMessageID;
	}
}
