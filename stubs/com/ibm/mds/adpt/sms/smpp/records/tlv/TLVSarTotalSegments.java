/*
 * Stand-in for the JCA 1.5 SMPP resource adapter: the sar_total_segments TLV, the number of
 * segments of the message.
 */
package com.ibm.mds.adpt.sms.smpp.records.tlv;

import com.ibm.mds.adpt.sms.smpp.records.TLV;

public class TLVSarTotalSegments extends TLV {

	private final byte sarTotalSegments;

	public TLVSarTotalSegments(byte sarTotalSegments) {
		super(0x020E);
		this.sarTotalSegments = sarTotalSegments;
	}

	public byte getSarTotalSegments() {
		return sarTotalSegments;
	}
}
