/*
 * Stand-in for the JCA 1.5 SMPP resource adapter: the network_error_code TLV of a delivery
 * receipt; its three octets (network type and error code) as six hex digits.
 */
package com.ibm.mds.adpt.sms.smpp.records.tlv;

import com.ibm.mds.adpt.sms.smpp.records.TLV;

public class TLVNetworkErrorCode extends TLV {

	private final String errorCode;

	public TLVNetworkErrorCode(String errorCode) {
		super(0x0423);
		this.errorCode = errorCode;
	}

	public String getErrorCode() {
		return errorCode;
	}
}
