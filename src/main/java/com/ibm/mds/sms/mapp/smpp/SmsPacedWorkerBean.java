/*
 * Receives JMS messages as a message-driven bean and hands each one to the inherited paced-service
 * onMessage. It also provides three process overloads, for multiple targets, a single target or no
 * target. Each overload looks up an SmsAttachment bean through RuntimeFactory and passes the
 * inherited user object to its dispatch method; dispatch exceptions are only traced. The
 * multi-target path first filters out invalid targets, and when none remain it records the failed
 * sendSms recipients through the SmsDataAccess bean instead of dispatching. The getUsageData
 * overloads build string-keyed maps that describe sendSms, startSmsNotification and
 * stopSmsNotification requests.
 */
package com.ibm.mds.sms.mapp.smpp;

import com.ibm.mds.comm.AsyncPacedServiceImplementation;
import com.ibm.mds.comm.TargetInformation;
import com.ibm.mds.comm.sp.MdsContext;
import com.ibm.mds.sms.comm.RequestInformation;
import com.ibm.mds.sms.comm.SmsAttachment;
import com.ibm.mds.sms.mapp.SmsAttachmentSetup;
import com.ibm.mds.sms.mapp.SmsDataAccessHome;
import com.ibm.mds.sms.mapp.exception.ConnectorException;
import com.ibm.soa.common.RuntimeFactory;
import com.ibm.soa.parlayx21.common.ChargingInformation;
import com.ibm.soa.parlayx21.common.SimpleReference;

import java.net.URI;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.ejb.CreateException;
import javax.ejb.MessageDrivenBean;
import javax.ejb.MessageDrivenContext;
import javax.jms.Message;
import javax.jms.MessageListener;

public class SmsPacedWorkerBean extends AsyncPacedServiceImplementation implements MessageDrivenBean, MessageListener {

	/** Remote Reference to the Attachment EJB - Instantiated in getSmsAttachment */
	SmsAttachment attachment_ref = null;
	/**Asynchronous Message Lock  **/
	private Object asynchSendLock = new Object();

	static final String CLASS_NAME = "SmsPacedWorkerBean";

	private MessageDrivenContext fMessageDrivenCtx;

	/**
	 * Adds only a trace line before delegating; all message parsing and pacing happens in the
	 * inherited onMessage.
	 */
	public void onMessage(Message arg0) {
		String method = CLASS_NAME + ".onMessage";
		trace(method, "calling AsyncPacedServiceImplementation onMessage(arg0)");
		
		super.onMessage(arg0);
	}

        public MessageDrivenContext getMessageDrivenContext() {
					return fMessageDrivenCtx;
		}

        public void setMessageDrivenContext(MessageDrivenContext ctx) {
					fMessageDrivenCtx = ctx;
		}

        public void ejbCreate() {
			String method = "ejbCreate";
			entering(method);
			exiting(method);
		}
        public void ejbRemove() { }

	/**
	 * Always returns true; no state in this class ever marks the bean as stopped.
	 */
	public boolean isRunning() { return true;}

	private void ejbActivate() {
		String method = "ejbActivate";
		entering(method);
	}
	
	/**
	 * Traces each target's status, logging status 0 as being processed, then dispatches only the
	 * valid targets. The payload handed on is the inherited user object, not aServiceDataOrNull.
	 */
	public void process(
			String aResponseID,
			String aOperationName,
			TargetInformation[] aTargetInfoMultipleTargets,
			java.lang.Object[] aServiceDataOrNull, MdsContext aContext) {
		String method = "process - multi-target";
		entering(method);
		trace(method, "Class: SmsPacedWorkerBean's " + method + " method");
		
		String aid = null;

		for (int x = 0; x < aTargetInfoMultipleTargets.length; x++) {

			URI target = aTargetInfoMultipleTargets[x].getTarget();
			int status = aTargetInfoMultipleTargets[x].getStatus();
			if (0 == status) {
				trace(method,
						"Target " + target + " has status " + status
								+ " -- Processing");
			} else {
				trace(method, "Target " + target + " has status " + status);
			}
		}

		/**
		 * Get the Valid Targets
		 */

		TargetInformation[] validTargets = getValidTargets(aTargetInfoMultipleTargets);
		// Null means not one target passed isValid, so nothing is dispatched; recordFailure
		// receives the full array and pulls the invalid addresses out of it itself.
		if (validTargets == null) {

			recordFailure(aResponseID, aOperationName,
					aTargetInfoMultipleTargets,(Object[])getUserObject(), aContext);

		} else {

			// The attachment is resolved from aResponseID, which getSmsAttachment uses as the key
			// into SmsAttachmentSetup.
			attachment_ref = getSmsAttachment(aResponseID);

			try {
				synchronized (asynchSendLock) {
					aid = attachment_ref.dispatch(aResponseID, aOperationName,
							validTargets, (Object[]) getUserObject());
				}
				trace(method, "A Message was dispatched with the AID = [" + aid
						+ "]");
			} catch (ConnectorException ce) {
				trace(method,
						"The Original Network was unavailable for sending response.  No action expected.");
			} catch (RemoteException e) {
				trace(method,
						"The Attachement threw an unexpected exception.");
			}
		}

		exiting(method);
	}

	/**
	 * Dispatches the single target without a validity check and without taking asynchSendLock;
	 * exceptions are traced and swallowed as in the multi-target path.
	 */
	public void process(java.lang.String aResponseID,
			java.lang.String aOperationName,
			TargetInformation aTargetInfoSingleTarget,
			java.lang.Object[] aServiceDataOrNull, MdsContext aContext) {
		String method = "process - single target";
		entering(method);
		trace(method, "Class: SmsPacedWorkerBean's " + method + " method");

		attachment_ref = getSmsAttachment(aResponseID);

		try {
			attachment_ref.dispatch(aResponseID, aOperationName,
					aTargetInfoSingleTarget, (Object[]) getUserObject());
		} catch (ConnectorException ce) {
			trace(method,
					"The Original Network was unavailable for sending response.  No action expected.");
		} catch (RemoteException e) {
			trace(method, "The Attachement threw an unexpected exception.");
		}
		exiting(method);

	}

	/**
	 * Dispatches with no target, then deletes a stored notification. Both steps catch their own
	 * exceptions, so the deletion runs even when the dispatch failed.
	 */
	public void process(java.lang.String aResponseID,
			java.lang.String aOperationName,
			java.lang.Object[] aServiceDataOrNull, MdsContext aContext) {

		String method = "process - no target";
		entering(method);
		trace(method, "Class: SmsPacedWorkerBean's " + method + " method");

		attachment_ref = getSmsAttachment(aResponseID);

		try {
			attachment_ref.dispatch(aResponseID, aOperationName,
					(Object[]) getUserObject());
		} catch (ConnectorException ce) {
			trace(method,
					"The Original Network was unavailable for sending response.  No action expected.");
		} catch (RemoteException e) {
			trace(method, "The Attachement threw an unexpected exception.");
		}
	
		// delete notification
		String correlator = (String)aServiceDataOrNull[0];
		String notifyID = getRequesterID(aContext);
		try {
			SmsDataAccessHome smsDataAccessHome = getSmsDataAccessHome();
			smsDataAccessHome.create().deleteNotification(correlator, aResponseID, notifyID);
		}catch (Exception exc) {
			trace(method, "The create of SmsDataAccess failed. Should not happen.");
		}
		exiting(method);
	}
	
	/**
	 * Will return the SMSAttachment Reference that provides the specific
	 * processing/formatting for the given service.
	 * 
	 * @param aOperationName
	 *            -- The name of the service whose attachment is looked up
	 * @return the attachment reference, never null
	 */
	private SmsAttachment getSmsAttachment(String aOperationName) {
		String method = "getSmsAttachment";
		entering(method);

		trace(method, "Class: SmsPacedWorkerBean's " + method + " method");

		SmsAttachment ref = null;
		// The EJB reference name and the expected class both come from SmsAttachmentSetup under
		// the same key; className must not be null because getName is called on it in the trace
		// below.
		String ejbRefName = SmsAttachmentSetup.getEJBRefName(aOperationName);
		Class className = SmsAttachmentSetup.getClassName(aOperationName);

		trace(
		                method,
			"Class: SmsPacedWorkerBean's " + method
		                        + " method, ejbRefName is " + ejbRefName
		                        + " className is " + className.getName());

        ref =
    		(SmsAttachment) RuntimeFactory.getEJBByReference(ejbRefName,
    				className);
		// Throwing here, with the reference name and class name as the message, is what lets every
		// process overload call dispatch without a null check.
		if (ref == null)
		       throw new NullPointerException(ejbRefName + " " + className.getName());


		exiting(method);
		return ref;
	}

	/**
	 * Looks up the SmsDataAccess home by a fixed reference name on each call; callers then call
	 * create() on it for a new bean per operation. The entering and exiting traces are written
	 * before the lookup happens.
	 */
	private SmsDataAccessHome getSmsDataAccessHome() {
		String method = "getSmsDataAccessHome";
		trace(method, "Class: SmsPacedWorkerBean's " + method + " method");
		entering(method);
		exiting(method);

		 String name = "ejb/SmsDataAccess";
		 SmsDataAccessHome smsDataAccessHome = (SmsDataAccessHome) RuntimeFactory.getEJBHomeByReference(
		                    name,
		                    SmsDataAccessHome.class);
		 return smsDataAccessHome;
	}

	private String getRequesterID(MdsContext aContext) {
		String method = "getRequesterID";
		trace(method, "Class: SmsPacedWorkerBean's " + method + " method");
		entering(method);
		
		String requesterID = aContext.getRequesterID();
		// A missing requester ID is logged as error SOAM1530, but null is still returned and
		// passed on to deleteNotification.
		if (null == requesterID) {
			trace(method, "RequesterID is null in MDS Context.");
			error(method, "SOAM1530");
		}
		exiting(method);
		return requesterID;

	}
	
	/**
	 * Builds a map whose keys depend on the operation. An unrecognised operation raises a fault
	 * alarm and returns an empty map instead of throwing.
	 */
	public HashMap getUsageData(String aRequestID, String aOperationName,
			TargetInformation aTargetInfo, Object[] aServiceDataOrNull,
			MdsContext aContext) {
		String method = "getUsageData - with target";
		trace(method, "Class: SmsPacedWorkerBean");
		entering(method);

		HashMap usageData = new HashMap();

		String message = "";
		
		if("sendSms".equals(aOperationName)) {
		
			ChargingInformation chInfo = (ChargingInformation)aServiceDataOrNull[1];
			message = (String)aServiceDataOrNull[2];
			// When a user object is present, its index 2 replaces the message from the service
			// data, so MESSAGE_LENGTH reflects that text; for example, "Hello" gives "5".
			Object[] userObject = (Object[])getUserObject();
			
			if (userObject != null) {
				message = (String)userObject[2];
			}
			
			// Index 3 holds the delivery receipt reference; when it is null, none of the
			// CORRELATOR or availability keys are added.
			SimpleReference receiptReq = (SimpleReference)aServiceDataOrNull[3];
			  
			usageData.put("MESSAGE_LENGTH", String.valueOf(message.length()));
			if (chInfo != null) {
				usageData.put("CHARGING_CODE", chInfo.getCode());
			}
			if (receiptReq != null) {
				usageData.put("CORRELATOR", receiptReq.getCorrelator());
				
				// Endpoint information counts as available only when the endpoint is non-null and
				// its string form is non-empty; a null endpoint gives "No". The interface name
				// below follows the same rule.
				if (receiptReq.getEndpoint() != null) {
					String endpoint = receiptReq.getEndpoint()+"";
					if (endpoint.length() > 0) {
						usageData.put("ENDPOINT_INFO_AVAILABLE", "Yes");
					}
					else {
						usageData.put("ENDPOINT_INFO_AVAILABLE", "No");
					}
					
				}
				else {
					usageData.put("ENDPOINT_INFO_AVAILABLE", "No");
				}
				
				if (receiptReq.getInterfaceName() != null) {
					if (receiptReq.getInterfaceName().length() > 0) {
						usageData.put("INTERFACE_NAME_AVAILABLE", "Yes");
					}
					else {
						usageData.put("INTERFACE_NAME_AVAILABLE", "No");
					}
				} 
				else {
					usageData.put("INTERFACE_NAME_AVAILABLE", "No");
				}
			}
		} 
		else if("startSmsNotification".equals(aOperationName)) {
			
			// For startSmsNotification the reference is at index 0; a null reference leaves the
			// map empty, and there is no message-length or charging entry for this operation.
			SimpleReference reference = (SimpleReference)aServiceDataOrNull[0];
			if(reference != null) {
			    
    			usageData.put("CORRELATOR", reference.getCorrelator());
    			
    			if (reference.getEndpoint() != null) {
    				
    				String endpoint = reference.getEndpoint()+"";
    				if (endpoint.length() > 0) {
    					usageData.put("ENDPOINT_INFO_AVAILABLE", "Yes");
    				}
    				else {
    					usageData.put("ENDPOINT_INFO_AVAILABLE", "No");
    				}
    			}
    			else {
    				usageData.put("ENDPOINT_INFO_AVAILABLE", "No");
    			}
    			
    			if (reference.getInterfaceName() != null) {
    				if (reference.getInterfaceName().length() > 0) {
    					usageData.put("INTERFACE_NAME_AVAILABLE", "Yes");
    				}
    				else {
    					usageData.put("INTERFACE_NAME_AVAILABLE", "No");
    				}
    			} 
    			else {
    				usageData.put("INTERFACE_NAME_AVAILABLE", "No");
    			}
			}
		}
		else {
			// Logs the unknown name and raises alarm SOAM1555 for SMS_SMPP_SERVICE, then falls
			// through to return the empty map.
			error(method, "Unexpected operation: " + aOperationName);
			faultAlarm("SOAM1555", "SMS_SMPP_SERVICE", aContext);
		}

		exiting(method);
		return usageData;
	}
	
	/**
	 * Only stopSmsNotification is recognised here; its correlator string at index 0 becomes the
	 * single CORRELATOR entry.
	 */
	public HashMap getUsageData(String aRequestID, String aOperationName, Object[] aServiceDataOrNull, MdsContext aContext) { 
		String method = "getUsageData - no target";
		trace(method, "Class: SmsPacedWorkerBean");
		entering(method);

		HashMap usageData = new HashMap();

		if("stopSmsNotification".equals(aOperationName)) {
			
			String correlator = (String)aServiceDataOrNull[0];
			usageData.put("CORRELATOR", correlator);
		}
		else {
			error(method, "Unexpected operation: " + aOperationName);
			faultAlarm("SOAM1555", "SMS_SMPP_SERVICE", aContext);
		}

		exiting(method);
		return usageData;
	}

	/** Combs over the targets and only returns targets that are valid.
	 *  <br>
	 *  If no targets are valid, null will be returned.
	 *  
	 *  @param allTarget -- The Address List from the Service Request
	 *  
	 * @return null if no valid targets are in the requested list;
	 * else a TargetInformation array with only valid targets
	 *  
	 */
	private TargetInformation[] getValidTargets(TargetInformation[] allTarget) {
		String method = "getValidTargets";
		trace(method, "Class: " + this.getClass().getName() + "'s "
				+ method + " method");
		entering(method);

		TargetInformation rtn[] = null;
		ArrayList al = new ArrayList();

		// Input order is kept; for example, targets [A invalid, B valid, C valid] give [B, C]. If
		// no target is valid the list stays empty and null is returned rather than an empty array.
		for (int x = 0; x < allTarget.length; x++) {
			if (allTarget[x].isValid()) {
				String target = allTarget[x].getTarget()+"";
				trace(method, "Valid target is "
						+target);
				al.add(allTarget[x]);
			}
		}

		if (al.size() > 0) {
			rtn = new TargetInformation[al.size()];
			Iterator iter = al.iterator();
			int pos = 0;
			while (iter.hasNext()) {
				rtn[pos] = (TargetInformation) iter.next();
				pos++;
			}
		}

		exiting(method);
		return rtn;
	}

	/**
	 * Acts only for sendSms with a non-null target array; any other operation returns without
	 * recording anything. The data array must carry a RequestInformation at index 6.
	 */
	private void recordFailure(java.lang.String aResponseID,
							   java.lang.String aOperationName,
							   TargetInformation[] aTargets,
							   java.lang.Object[] aServiceDataOrNull,
							   MdsContext aContext)
	{

		String method = "recordFailure";
		entering(method);
		trace(method, "Class: SmsPacedWorkerBean's " + method + " method");
		if ("sendSms".equals(aOperationName) && aTargets != null)
		{
			String[] rcptList;

			RequestInformation reqInfo = (RequestInformation)aServiceDataOrNull[6];
			String txID = reqInfo.getTransactionID();
			// The recipient list holds only the string forms of targets that failed isValid; the
			// valid ones are left out.
			rcptList = getInvalidAddressesFromTargetInfo(aTargets);
			// Get bean home for SmsDataAccess
			try
			{

				int exceptionCode = 1;
				// A new SmsDataAccess bean is created for this single update. RemoteException and
				// CreateException are logged with the transaction ID and segment number and are
				// not rethrown.
				getSmsDataAccessHome().create().updateAssign2Network(txID,
							new Integer(reqInfo.getSegmentNumber()),
							rcptList,
							"DEFAULT",
							null,
							0,
							5,
							exceptionCode);
			}
			catch (RemoteException re)
			{
				error(method, "RemoteException when calling updateAssign2Network with txID: " + reqInfo.getTransactionID() + " segment number: " + reqInfo.getSegmentNumber());
			}
			catch (CreateException ce)
			{
				error(method, "CreateException when calling updateAssign2Network with txID: " + reqInfo.getTransactionID() + " segment number: " + reqInfo.getSegmentNumber());
			}
		}
		exiting(method);
	}

	/**
	 * Returns the string forms of the invalid targets in input order, and an empty array rather
	 * than null when all targets are valid, unlike getValidTargets. Appending an empty string
	 * turns a null URI into the text "null".
	 */
	private String[] getInvalidAddressesFromTargetInfo(TargetInformation[] allTarget)
	{
			String method = "getInvalidAddressesFromTargetInfo -  multiple targets";
			entering(method);
			trace(method, "Class: " + this.getClass().getName() + "'s " + method + " method");

			ArrayList al = new ArrayList();

			for (int x = 0; x < allTarget.length; x++)
			{
				if (!allTarget[x].isValid())
				{
					String target = allTarget[x].getTarget()+"";
					trace(method, "Invalid target is " +target);
					al.add(target);
				}
			}

			int size = al.size();
			String[] invalidAddresses = new String[size];

		    Iterator iter = al.iterator();
			int pos = 0;
			while (iter.hasNext())
			{
				invalidAddresses[pos] = (String)iter.next();
				pos++;
			}

			exiting(method);
			return invalidAddresses;
	}
}
