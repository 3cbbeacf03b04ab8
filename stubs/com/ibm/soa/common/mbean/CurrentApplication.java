/*
 * Stand-in for the platform's view of the running application: the fixed names of the one
 * server and application the server stand-in runs.
 */
package com.ibm.soa.common.mbean;

public class CurrentApplication {

	public static String getServerNameName() {
		return "server1";
	}

	public static String getName() {
		return "SmsSmpp";
	}
}
