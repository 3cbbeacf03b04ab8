/*
 * Stand-in for the JCA 1.5 SMPP resource adapter: unbind, ends an SMPP session.
 */
package com.ibm.mds.adpt.sms.smpp.records;

public class SMPPUnbind extends SMPPRecord {

	public SMPPUnbind() {
		super(0x06, "unbind");
	}
}
