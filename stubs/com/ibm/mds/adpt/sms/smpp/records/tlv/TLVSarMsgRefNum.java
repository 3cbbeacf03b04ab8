/*
 * Stand-in for the JCA 1.5 SMPP resource adapter: the sar_msg_ref_num TLV, the reference shared by
 * all segments of one message.
 */
package com.ibm.mds.adpt.sms.smpp.records.tlv;

import com.ibm.mds.adpt.sms.smpp.records.TLV;

public class TLVSarMsgRefNum extends TLV {

	private final short sarMsgRefNum;

	public TLVSarMsgRefNum(short sarMsgRefNum) {
		super(0x020C);
		this.sarMsgRefNum = sarMsgRefNum;
	}

	public short getSarMsgRefNum() {
		return sarMsgRefNum;
	}
}
