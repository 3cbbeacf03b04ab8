/*
 * Stand-in for the JCA 1.5 SMPP resource adapter: the sar_segment_seqnum TLV, the number of this
 * segment, from 1.
 */
package com.ibm.mds.adpt.sms.smpp.records.tlv;

import com.ibm.mds.adpt.sms.smpp.records.TLV;

public class TLVSarSegmentSeqNum extends TLV {

	private final byte sarSegmentSeqNum;

	public TLVSarSegmentSeqNum(byte sarSegmentSeqNum) {
		super(0x020F);
		this.sarSegmentSeqNum = sarSegmentSeqNum;
	}

	public byte getSarSegmentSeqNum() {
		return sarSegmentSeqNum;
	}
}
