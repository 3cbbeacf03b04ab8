/*
 * Stand-in for the JCA 1.5 SMPP resource adapter: an SMPP optional parameter, known by its tag.
 */
package com.ibm.mds.adpt.sms.smpp.records;

import java.io.Serializable;

public abstract class TLV implements Serializable {

	private final int tag;

	protected TLV(int tag) {
		this.tag = tag;
	}

	public int getTag() {
		return tag;
	}
}
