/*
 * Stand-in for the platform's paced service base: it takes a paced request as a JMS message
 * (the properties below), calls the process overload that fits its targets, then writes a usage
 * record with the map getUsageData gives for it (one a target where there are targets).
 */
package com.ibm.mds.comm;

import com.ibm.mds.comm.sp.MdsContext;

import java.util.HashMap;

import javax.jms.JMSException;
import javax.jms.Message;

public abstract class AsyncPacedServiceImplementation extends UtilityObject {

	public static final String SERVICE = "SERVICE";
	public static final String RESPONSE_ID = "RESPONSE_ID";
	public static final String OPERATION = "OPERATION";
	/** a TargetInformation[], a TargetInformation, or absent */
	public static final String TARGETS = "TARGETS";
	public static final String SERVICE_DATA = "SERVICE_DATA";
	public static final String CONTEXT = "CONTEXT";

	/** the service data of the request being processed */
	private Object userObject;

	public Object getUserObject() {
		return userObject;
	}

	public void onMessage(Message message) {
		String method = "onMessage";
		try {
			String service = (String) message.getObjectProperty(SERVICE);
			String responseID = (String) message.getObjectProperty(RESPONSE_ID);
			String operation = (String) message.getObjectProperty(OPERATION);
			Object targets = message.getObjectProperty(TARGETS);
			Object[] data = (Object[]) message.getObjectProperty(SERVICE_DATA);
			MdsContext context = (MdsContext) message.getObjectProperty(CONTEXT);
			userObject = data;
			if (targets instanceof TargetInformation[]) {
				TargetInformation[] all = (TargetInformation[]) targets;
				process(responseID, operation, all, data, context);
				for (int i = 0; i < all.length; i++) {
					writeUsageRecord(service, operation, 0, responseID,
							getUsageData(responseID, operation, all[i], data, context));
				}
			} else if (targets instanceof TargetInformation) {
				process(responseID, operation, (TargetInformation) targets, data, context);
				writeUsageRecord(service, operation, 0, responseID,
						getUsageData(responseID, operation, (TargetInformation) targets, data, context));
			} else {
				process(responseID, operation, data, context);
				writeUsageRecord(service, operation, 0, responseID,
						getUsageData(responseID, operation, data, context));
			}
		} catch (JMSException e) {
			error(method, "Not a paced request: " + e.getMessage());
		}
	}

	public abstract void process(String aResponseID, String aOperationName,
			TargetInformation[] aTargetInfoMultipleTargets, Object[] aServiceDataOrNull, MdsContext aContext);

	public abstract void process(String aResponseID, String aOperationName,
			TargetInformation aTargetInfoSingleTarget, Object[] aServiceDataOrNull, MdsContext aContext);

	public abstract void process(String aResponseID, String aOperationName, Object[] aServiceDataOrNull,
			MdsContext aContext);

	public abstract HashMap getUsageData(String aRequestID, String aOperationName, TargetInformation aTargetInfo,
			Object[] aServiceDataOrNull, MdsContext aContext);

	public abstract HashMap getUsageData(String aRequestID, String aOperationName, Object[] aServiceDataOrNull,
			MdsContext aContext);
}
