/*
 * Stand-in for the JCA 1.5 SMPP resource adapter: deliver_sm_resp, the answer to a deliver_sm.
 */
package com.ibm.mds.adpt.sms.smpp.records;

public class SMPPDeliverSMResp extends SMPPRecord {

	public SMPPDeliverSMResp() {
		super(0x80000005, "deliver_sm_resp");
	}
}
