/*
 * Stand-in for the JCA 1.5 SMPP resource adapter: enquire_link, a keep-alive probe.
 */
package com.ibm.mds.adpt.sms.smpp.records;

public class SMPPEnquireLink extends SMPPRecord {

	public SMPPEnquireLink() {
		super(0x15, "enquire_link");
	}
}
