/*
 * Stand-in for the JCA 1.5 SMPP resource adapter: alert_notification, the SMSC's notice that an
 * SME is available again.
 */
package com.ibm.mds.adpt.sms.smpp.records;

public class SMPPAlertNotification extends SMPPRecord {

	public SMPPAlertNotification() {
		super(0x102, "alert_notification");
	}
}
