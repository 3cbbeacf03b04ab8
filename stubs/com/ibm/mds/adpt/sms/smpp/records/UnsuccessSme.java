/*
 * Stand-in for the JCA 1.5 SMPP resource adapter: a destination a submit_multi_resp reports as
 * failed.
 */
package com.ibm.mds.adpt.sms.smpp.records;

public class UnsuccessSme extends DestAddress {
}
