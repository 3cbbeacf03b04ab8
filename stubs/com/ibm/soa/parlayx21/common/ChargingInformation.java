/*
 * Stand-in for the Parlay X 2.1 ChargingInformation type: only its code is read.
 */
package com.ibm.soa.parlayx21.common;

import java.io.Serializable;

public class ChargingInformation implements Serializable {

	private final String code;

	public ChargingInformation(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}
}
