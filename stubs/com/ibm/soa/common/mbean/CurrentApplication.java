/*
 * Stand-in for the platform's view of the running application: the names the server stand-in
 * starts it under (system properties sms.server.name and sms.application.name).
 */
package com.ibm.soa.common.mbean;

public class CurrentApplication {

	public static String getServerNameName() {
		return System.getProperty("sms.server.name", "server1");
	}

	public static String getName() {
		return System.getProperty("sms.application.name", "SmsSmpp");
	}
}
