/*
 * Stand-in for the JCA 1.5 SMPP resource adapter: generic_nack, the negative answer to a PDU that
 * could not be handled.
 */
package com.ibm.mds.adpt.sms.smpp.records;

public class SMPPGenericNack extends SMPPRecord {

	public SMPPGenericNack() {
		super(0x80000000, "generic_nack");
	}
}
