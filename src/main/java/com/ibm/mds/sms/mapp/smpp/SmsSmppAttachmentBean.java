/*
 * Sends SMS messages over SMPP as an EJB session bean and records each outcome through a
 * data-access bean. The multi-target dispatch attaches through the session manager using the first
 * network config that works. It then builds a submit record with a translator chosen for that
 * config, sends it, and writes either a send-status record or failure and usage records. The
 * single-target dispatch only attaches and stores the assignment id on the notification record.
 * Assignment ids come from the data-access bean, with a locally incremented fallback kept under a
 * per-instance lock. ejbCreate must have set the session manager before any dispatch.
 */
package com.ibm.mds.sms.mapp.smpp;

import com.ibm.mds.comm.NetworkConfigInfo;
import com.ibm.mds.comm.TargetInformation;
import com.ibm.mds.comm.UtilityObject;
import com.ibm.mds.sms.comm.RequestInformation;
import com.ibm.mds.sms.comm.SmsAttachment;
import com.ibm.mds.sms.mapp.SmsDataAccessHome;
import com.ibm.mds.sms.mapp.exception.ConnectorException;
import com.ibm.mds.sms.mapp.smpp.utils.SmppMessageTranslator;
import com.ibm.mds.sms.mapp.smpp.utils.SmppMessageTranslatorFactory;
import com.ibm.soa.common.RuntimeFactory;
import com.ibm.soa.parlayx21.common.SimpleReference;

import java.net.InetAddress;
import java.net.URI;
import java.net.UnknownHostException;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Map;

import javax.ejb.CreateException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.resource.cci.Record;

/**
 * Calls such as entering, trace, error, faultAlarm and writeUsageRecord are not defined here, so
 * they come from the UtilityObject superclass.
 */
public class SmsSmppAttachmentBean extends UtilityObject implements
SessionBean,SmsAttachment {

	private final static String CLASS_NAME = SmsSmppAttachmentBean.class.getName();

	private Map  serviceData  = null;	
	/**
	 * Every attach and send goes through this manager, so it must be set, normally by ejbCreate,
	 * before any dispatch method runs.
	 */
	SmppSessionManager sessionManager = null;
	private javax.ejb.SessionContext mySessionCtx;
	private SmppMessageTranslator msgTranslator = null;
	

	public javax.ejb.SessionContext getSessionContext() {
		return mySessionCtx;
	}

	public void setSessionContext(javax.ejb.SessionContext ctx) {
		mySessionCtx = ctx; 

	}   
	
	/**
	 * The session manager is looked up only when none is set. A failed lookup fails the creation.
	 */
	public void ejbCreate() throws javax.ejb.CreateException {
		//get remote home of SmppSessionManager
		String method = "ejbCreate";
		entering(method);
		// A manager already assigned to this package-visible field is kept; the JNDI lookup runs
		// only when it is still null.
		if (this.sessionManager == null){
		try{
			SmppSessionManagerHome sessManagerHome = 
				(SmppSessionManagerHome) RuntimeFactory.getEJBHomeByReference("ejb/SmsSessionMgr", SmppSessionManagerHome.class );
			this.sessionManager = sessManagerHome.create();
		}catch(Exception ex){
			error("ejbCreate","Failed to create the sessionManager");
			throw new javax.ejb.CreateException("Failed to create the sessionManager");
		}
		}
		exiting(method);
	}
	
	public void ejbActivate() {}

	public void ejbPassivate() {}

	public void ejbRemove() {}
	
	/**
	 * Not implemented; only traces the call.
	 * @param confirmDelivery default confirmed delivery setting
	 * @param encoding default encoding
	 */
	public void configureDefaults
	(boolean confirmDelivery,String encoding)throws ConnectorException {
		final String method = "configure defaults";
		
		entering(method);
		try {
			trace(method, "configureDefaults method not currently implemented.");
			
			
		} 
		finally {
			exiting(method);
		}
	}
	

	/** Sends the submit record to the network through the session manager.
	 */
	private void sendMessage(Record submit, NetworkConfigInfo info )throws ConnectorException, RemoteException {
		
		final String method = "sendMessage - multiTarget";
		entering(method);
		
		// ConnectorException and RemoteException propagate to the multi-target dispatch, which
		// turns them into a failure record and an aid of -1.
		sessionManager.sendMessageToNetwork(submit, info);

	}

	/** Dispatching without targets is not supported and always fails.
	 */
	public void dispatch
	(java.lang.String interfaceNickname,java.lang.String methodName, Object[] parameters)throws ConnectorException{
		final String method = "dispatch - no targets";
		entering(method);
		throw new ConnectorException("dispatch - no targets caused connector exception");
	}
	
	

	public void dispatch
	(java.lang.String serviceName,java.lang.String methodName, TargetInformation targetInformation, Object[] parameters)throws ConnectorException{
		final String method = "dispatch - single targets";
		entering(method);

		NetworkConfigInfo networkInfo= null;
		// Parameter layout for this overload: [0] a SimpleReference giving the correlator, [2] the
		// NetworkConfigInfo array and [4] the transaction id.
		SimpleReference ref = (SimpleReference)parameters[0];
		String operation = (String)parameters[3];		
		String connType = "OUTBOUND";

		// With no target the method only traces and returns, without attaching or raising an
		// error.
		if ( targetInformation != null ) {

			 //Prepare usage utility parameters
			 HashMap inputParams = new HashMap();
			 inputParams.put("SERVICE_ACTIVATION_NUMBER", targetInformation.getTarget().toString());
			 inputParams.put("CORRELATOR", ref.getCorrelator());
			 inputParams.put("ENDPOINT_INFO_AVAILABLE", "Yes");
			 inputParams.put("INTERFACE_NAME_AVAILABLE", "Yes");

			NetworkConfigInfo[] configs=(NetworkConfigInfo[])parameters[2];
			trace(method,"There was no current "+connType+" connection information.  Attempting to make a new connection");
			// One number is taken before the loop and reused for every config attempt, so
			// whichever config attaches records this same id.
			int seqNum= getNextSequenceNumber();
			String txid = (String)parameters[4];
			
			// Configs are tried in array order and the first successful attach returns. Each null
			// entry or failed attach writes a usage record and raises an alarm, then the loop
			// moves on. If every entry fails, the method returns normally. Example: for {null, A,
			// B} where A throws ConnectorException, B attaches after two usage records and two
			// alarms.
			for(int i=0; i< configs.length; i++){
				networkInfo = configs[i];
				if( networkInfo != null){
					try{
						trace(method,
								 "About to attach with the following Network Config Info:"+
								NetworkConfigInfo.toString(networkInfo));
						sessionManager.attach(networkInfo, seqNum);
						updateNotificationRecord(txid, "SMPP_ELEMENT_ID", seqNum);

						// stop after the first successful attach
						return;
					}
					catch(ConnectorException ce){
						writeUsageRecord("SMS_PARLAY_SERVICE","startSmsNotification",
								11, txid, inputParams);
						error(method, "Failed multiple attempts to connect to the server.");
						faultAlarm("SOAM1654", "SMS_SMPP_SERVICE",this.getHostname(),txid);
					}
					catch(RemoteException re){
						writeUsageRecord("SMS_SMPP_SERVICE","startSmsNotification",
								11, txid, inputParams);
						error(method, "Failed multiple attempts to connect to the server.");
						faultAlarm("SOAM1655", "SMS_SMPP_SERVICE",this.getHostname(),txid);
						trace(method, "Caught a REMOTE Exception here "+ re.getMessage());
					}
					finally{
						exiting(method);
					}
				}else{
					writeUsageRecord("SMS_SMPP_SERVICE","startSmsNotification",
							11, txid, inputParams);
					error(method, "Network Configuration Information was NULL");
					faultAlarm("SOAM1652", "SMS_SMPP_SERVICE",this.getHostname(),txid);

				}
			}
		}else{
			trace(method, "The target information was invalid.");
		}

	}

	/**
	 * parameters[0] and [2] are passed to the message translator, [4] is the NetworkConfigInfo
	 * array and [6] the RequestInformation. Returns the assignment id of the send, or "-1" when no
	 * config attached or the send failed.
	 */
	public String dispatch
	( java.lang.String serviceName, java.lang.String operation, 
			TargetInformation[] targets, Object[] parameters) throws ConnectorException{

		final String method = "dispatch - multiple targets";
		entering(method);
		NetworkConfigInfo networkInfo= null;
		boolean failTargets = true;
		
		// parameters[6] is cast and read before targets is checked, so it must be a
		// RequestInformation even when targets is null.
		RequestInformation info = (RequestInformation) parameters[6];
		String txid = info.getTransactionID();

		if ( targets != null ) {
			NetworkConfigInfo[] configs=(NetworkConfigInfo[])parameters[4];
			trace(method,"There was no current OUTBOUND connection information.  Attempting to make a new connection");
			// The loop stops at the first successful attach, leaving networkInfo on the attached
			// config; failTargets stays true when every entry is null or fails.
			int i =0;
			for(; i< configs.length; i++){
				networkInfo = configs[i];
				if( networkInfo != null ){
					try{
						
						trace(method,
							"About to attach with the following Network Config Info:"+
							NetworkConfigInfo.toString(networkInfo));
						// Unlike the single-target dispatch, each attempt takes a fresh sequence
						// number, and that number is not stored anywhere.
						sessionManager.attach(networkInfo, this.getNextSequenceNumber());
						failTargets = false;
						break;  // connections obtained, exit loop 
					}
					catch(ConnectorException ce){

						error(method, "Failed multiple attempts to connect to the server.");
						faultAlarm("SOAM1654", "SMS_SMPP_SERVICE",this.getHostname(), txid);
					}
					catch(RemoteException re){
						error(method, "Failed multiple attempts to connect to the server.");
						faultAlarm("SOAM1655", "SMS_SMPP_SERVICE",this.getHostname(),txid);
						trace(method, "Caught a REMOTE Exception here "+ re.getMessage());
					}
					finally{
						exiting(method);
					}
				}else{                
					error(method, "Network Configuration Information was NULL");
					faultAlarm("SOAM1652", "SMS_SMPP_SERVICE",this.getHostname(), txid);
				}
			}
		}else{
			trace(method, "The target information was invalid.");
		}

		boolean confirmDelivery;

		// -1 is what the caller receives when nothing was attached or the send failed.
		int aid = -1;
		if( !failTargets ){
			URI[] uriArray = new URI[targets.length];
			for (int i=0;i<targets.length;i++){
				uriArray[i]=targets[i].getTarget();
			}
			// The request's flag wins when it is true; otherwise the attached config decides.
			// Example: request false and config true gives confirmed delivery.
			confirmDelivery = info.isConfirmDelivery();
			if (!confirmDelivery){
				trace(method,"Service Policy Setting for ConfirmedDelivery==[false]");
				confirmDelivery = networkInfo.getConfirmDelivery();
			}
			// Encoding, size limits and the confirmation flag all come from the config that
			// attached, so the record matches that network's settings.
			SmppMessageTranslator mt =
				(SmppMessageTranslator) SmppMessageTranslatorFactory.getMessageTranslator
				(networkInfo.getEncoding(),
						networkInfo.getMaxMessageSize().intValue(),
						networkInfo.getMaxTargetsSize().intValue(), confirmDelivery);
			Record submit = null;
			// The assignment id is drawn separately from the attach sequence number. It goes into
			// the submit record, the status update and the return value.
			aid = getNextSequenceNumber();
			submit = mt.getSendRecord(uriArray, (String)parameters[0], (String)parameters[2],
					info.getSegmentNumber(), info.getTotalNumberOfSegments(), aid);
			try{   //send to network
				sendMessage(submit,networkInfo);
				// The status record is written only when sendMessage returns without throwing.
				updateSendStatusRecord(targets, info, networkInfo, aid );
			}
			catch(ConnectorException ce){
				// The targets are marked as failed and aid is reset, so the caller gets "-1".
				this.recordFailure(targets, info);
				error(method, "Failed to send the message with aid=["+aid+"]");
				faultAlarm("SOAM1656", "SMS_SMPP_SERVICE",this.getHostname(), txid);
				trace(method, "Caught a Connector Exception here "+ ce.getMessage());
				aid = -1;
			}
			catch(RemoteException re){
				this.recordFailure(targets, info);
				error(method, "Failed multiple attempts to connect to the server.");
				faultAlarm("SOAM1655", "SMS_SMPP_SERVICE",this.getHostname(),txid);
				trace(method, "Caught a REMOTE Exception here "+ re.getMessage());
				aid = -1;
			}
			finally{
				exiting(method);
			}

		}else if (targets != null){
			this.recordFailure(targets, info);			
		}		
		
		return String.valueOf(aid);
	} //end dispatch multiple targets


	private void updateSendStatusRecord(TargetInformation[] targets,
			RequestInformation requestInfo, NetworkConfigInfo info, int aid) {

		final String method = "updateSendStatusRecord";
		entering(method); 
		trace(method, "Class: " + CLASS_NAME + "'s " + method + " method");
		
		String[] destinations;
		destinations = getAddressesFromTargetInfo(targets);
		for (int i=0; i< destinations.length; i++){
			trace(method, "destination for writeIntermediateSatus is "+destinations[i]);
		}
		// 3 is used when confirmation is off and 4 when it is on, per the trace texts. The
		// confirmation rule is the same one dispatch applies.
		int intermediateStatus;
		intermediateStatus = 3;
		boolean confirmDelivery = requestInfo.isConfirmDelivery();
		if (!confirmDelivery){
			confirmDelivery = info.getConfirmDelivery();
		}
		if (confirmDelivery){
			trace(method,"SMPP_DBUPDATE : Confirmed Delivery is ON. Updating record to Delivery_Uncertain.");
			intermediateStatus = 4;
		}
		else{
			trace(method,"SMPP_DBUPDATE : Confirmed Delivery is OFF. Updating record to Delivered_To_NETWORK.");
		}
		
		trace(method, "txid: "+requestInfo.getTransactionID()+
				" segment: "+ requestInfo.getSegmentNumber()+
				" element id: "+ info.getName()+
				" assignment id: "+aid+
				" intermediate status: "+intermediateStatus);
	    
		try{
			SmsDataAccessHome dataAccessHome = this.getSmsDataAccessHome();
			
			// Database errors below are only traced, so the caller still treats the send as
			// successful.
			dataAccessHome.create().updateAssign2Network(
					requestInfo.getTransactionID(),
					new Integer(requestInfo.getSegmentNumber()),
					destinations,
					"SMPP_ELEMENT_ID",
					null,
					aid,
					5,
					intermediateStatus
			);
		}
		catch(RemoteException re)
		{
			trace(method, "Remote Exception on the update call to the DB. Check Logs.");
		}
		catch(CreateException ce)
		{
			trace(method, "The create of SmsDataAccess failed. Should not happen.");
		}
		exiting(method);
		

	}

	
	
	/**
	 * Stores the assignment id against the transaction and element id. Failures are traced and
	 * never reach dispatch.
	 */
	private void updateNotificationRecord(String txid, String elementId, int assignmentId) {

		final String method = "updateNotificationRecord";
		entering(method); 
		trace(method, "Class: " + CLASS_NAME + "'s " + method + " method");

		trace(method, "txID = "+txid+" assignment ID = "+assignmentId);
	    
		try{
			SmsDataAccessHome dataAccessHome = this.getSmsDataAccessHome();
			
			dataAccessHome.create().updateNotification(txid,elementId,assignmentId
			
			); 
		}
		catch(RemoteException re)
		{
			trace(method, "Remote Exception on the update call to the DB. Check Logs.");
		}
		catch(CreateException ce)
		{
			trace(method, "The create of SmsDataAccess failed. Should not happen.");
		}
		exiting(method);
		

	}

	/**
	 * The home is looked up again on every call, and the entering/exiting traces run before the
	 * lookup happens.
	 */
	private com.ibm.mds.sms.mapp.SmsDataAccessHome getSmsDataAccessHome()
	{
		final String method = "getSmsDataAccessHome";
		trace(method, "Class: " + CLASS_NAME + "'s " + method + " method");

		SmsDataAccessHome dataAccessHome = null;

		entering(method);
		exiting(method);
		dataAccessHome = (SmsDataAccessHome)
		RuntimeFactory.getEJBHomeByReference( 
				"ejb/SmsDataAccess", SmsDataAccessHome.class );
		return dataAccessHome;
	}

	/**
	 * Returns one address per target, in the same order; the targets array itself must not be
	 * null.
	 */
	private String[] getAddressesFromTargetInfo(TargetInformation[] targets)
	{
		final String method = "getAddressesFromTargetInfo -  multiple targets";
		entering(method);
		trace(method, "Class: " + CLASS_NAME + "'s " + method + " method");
		int len = targets.length;

		String[] destAddress = new String[len];
		for(int i=0;i<len;i++)
		{
			Object o = targets[i].getTarget();
			// String.valueOf turns a null target into the text "null" rather than throwing.
			destAddress[i] = String.valueOf(o);
		}
		exiting(method);
		return destAddress;
	}

	/**
	 * Holds the last number handed out; the local fallback continues counting from it.
	 */
	private int sequenceNum = 1;
	private static final int SEQ_MAX = Integer.MAX_VALUE;
	private String hostname = null;
	
	/**
	 * The lock is per instance, so it serializes only calls made on this bean object.
	 */
	private Object lock = new Object();

	protected int getNextSequenceNumber() {
		String method = "getNextSequenceNumber";
		entering(method);
		synchronized (lock) {
			
			try
			{
				// The data-access bean is the preferred source. Its value overwrites sequenceNum
				// so any later fallback continues from it.
				sequenceNum = this.getSmsDataAccessHome().create().getNewAssignmentID();
			} 
			catch(Exception ex)
			{
				trace(method, "SmsDataAccessHome.getNewAssignmentID FAILED. Generating a service defined AID.");

				// Fallback increment with wrap-around. Example: from 2147483646, adding 1 gives
				// MAX_VALUE, the modulo gives 0 and the value resets to 1.
				sequenceNum = ((sequenceNum  + 1) % SEQ_MAX);
				if (sequenceNum == 0) {
					sequenceNum = 1;
				}
			}
			
		}
		trace(method, "getNextSequenceNumber was called. Returning seqNum=["+sequenceNum+"]");
		return sequenceNum;
	}

	

	private String getHostname() {
		final String method = "getHostname";
		entering(method);
	
		// The name is cached once found. A failed lookup stores an empty string, which this check
		// treats as missing, so the next call tries again.
		if (this.hostname == null || this.hostname.trim().length() == 0) {
			try {
				InetAddress addr = InetAddress.getLocalHost();
				hostname = addr.getHostName();
			} catch (UnknownHostException e1) {
				this.hostname = "";
				warning(method,"can't find local host name");
			}
		}
		exiting(method);
		return hostname;
	}

	/**
	 * Marks every destination of the segment with element "DEFAULT" and assignment id 0. It then
	 * writes one "DeliveryImpossible" usage record per destination.
	 */
	private void recordFailure(TargetInformation[] targets, RequestInformation info)
	{
		String method = "recordFailure";
		trace(method, "Class: " + CLASS_NAME + "'s " + method + " method");
		entering(method);

		String txid = info.getTransactionID();

		String[] destinations = getAddressesFromTargetInfo(targets);
		try
		{
			SmsDataAccessHome dataAccessHome = getSmsDataAccessHome();

			dataAccessHome.create().updateAssign2Network(
					txid,
					new Integer(info.getSegmentNumber()),
					destinations,
					"DEFAULT",
					null,
					0,
					5,
					1
			);
		}
		catch(RemoteException re)
		{
			// Database failures are logged and printed, but the usage records below are still
			// written.
			error(method, 
					"RemoteException when calling updateAssign2Network with txID: " + info.getTransactionID()
					+ " segment number: " + info.getSegmentNumber());
			re.printStackTrace();
		}
		catch(CreateException ce)
		{
			error(method, 
					"CreateException when calling updateAssign2Network with txID: " + info.getTransactionID()
					+ " segment number: " + info.getSegmentNumber());
			ce.printStackTrace();
		}
		
		HashMap usrParams = new HashMap();
		usrParams.put("DELIVERY_STATUS","DeliveryImpossible" );
		for (int i=0;i<destinations.length;i++)
		{
			// The same map is reused for every record, with TARGET overwritten on each iteration
			// before the write.
			usrParams.put("TARGET", destinations[i]);
			writeUsageRecord("SMS_SMPP_SERVICE","sendSms",
					11, txid, usrParams);
		}
		exiting(method);
	}
}
