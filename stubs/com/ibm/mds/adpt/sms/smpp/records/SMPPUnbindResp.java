/*
 * Stand-in for the JCA 1.5 SMPP resource adapter: unbind_resp, the answer to an unbind.
 */
package com.ibm.mds.adpt.sms.smpp.records;

public class SMPPUnbindResp extends SMPPRecord {

	public SMPPUnbindResp() {
		super(0x80000006, "unbind_resp");
	}
}
