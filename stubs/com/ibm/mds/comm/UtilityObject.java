/*
 * Stand-in for the platform's utility base class: trace, errors, warnings, alarms and usage
 * records, each one line on java.util.logging under the subclass's name.
 */
package com.ibm.mds.comm;

import com.ibm.mds.comm.sp.MdsContext;

import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class UtilityObject {

	private transient Logger logger;

	private Logger logger() {
		if (logger == null) {
			logger = Logger.getLogger(getClass().getName());
		}
		return logger;
	}

	private void log(Level level, String method, String message) {
		logger().logp(level, getClass().getName(), method, message);
	}

	public void entering(String method) {
		log(Level.FINER, method, "ENTRY");
	}

	public void exiting(String method) {
		log(Level.FINER, method, "RETURN");
	}

	public void trace(String method, String message) {
		log(Level.FINE, method, message);
	}

	public void error(String method, String message) {
		log(Level.SEVERE, method, message);
	}

	public void warning(String method, String message) {
		log(Level.WARNING, method, message);
	}

	public void faultAlarm(String alarmID, String component, String source, String detail) {
		log(Level.SEVERE, "faultAlarm", "ALARM " + alarmID + " component=" + component + " source=" + source
				+ " detail=" + detail);
	}

	public void faultAlarm(String alarmID, String component, MdsContext context) {
		log(Level.SEVERE, "faultAlarm", "ALARM " + alarmID + " component=" + component + " requester="
				+ (context == null ? null : context.getRequesterID()));
	}

	public void writeUsageRecord(String service, String operation, int status, String transactionID, Map data) {
		log(Level.INFO, "writeUsageRecord", "USAGE service=" + service + " operation=" + operation + " status="
				+ status + " txid=" + transactionID + " data=" + new TreeMap(data));
	}
}
