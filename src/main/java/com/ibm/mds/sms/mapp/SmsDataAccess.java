/*
 * Remote operations over the SMS database's send, receive and notification rows; SmsDataAccessBean
 * carries each one out as SQL statements, one statement per target in updateAssign2Network.
 */
package com.ibm.mds.sms.mapp;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

/**
 * Remote view of the SMS data access bean: the send, receive and notification records of the
 * SMS service.
 */
public interface SmsDataAccess extends EJBObject
{
	public int getNewAssignmentID() throws RemoteException;

	/**
	 * Upserts one row per target, keyed by txid, segment and target; reserved is not stored.
	 */
	public void updateAssign2Network(String txid, Integer segment, String[] targets, String elementID,
			String nid, int aid, int reserved, int status) throws RemoteException;

	public void updateNetworkID(String elementID, int aid, String nid) throws RemoteException;

	public void updateStatus(String elementID, int aid, int status) throws RemoteException;

	public int updateStatusNdoNotify(String nid, String target, int newStatus, int finalStatus)
		throws RemoteException;

	/**
	 * The stored correlator is the largest one registered for destination, or null when there is
	 * none.
	 */
	public int createReceiveNdoNotify(String message, String destination, String sender)
		throws RemoteException;

	public void updateNotification(String txid, String elementID, int aid) throws RemoteException;

	public void deleteNotification(String correlator, String responseID, String requesterID)
		throws RemoteException;
}
