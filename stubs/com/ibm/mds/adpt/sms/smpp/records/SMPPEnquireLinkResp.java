/*
 * Stand-in for the JCA 1.5 SMPP resource adapter: enquire_link_resp, the answer to an
 * enquire_link.
 */
package com.ibm.mds.adpt.sms.smpp.records;

public class SMPPEnquireLinkResp extends SMPPRecord {

	public SMPPEnquireLinkResp(int sequenceNumber) {
		super(0x80000015, "enquire_link_resp");
		getHeader().setSequenceNumber(sequenceNumber);
	}
}
