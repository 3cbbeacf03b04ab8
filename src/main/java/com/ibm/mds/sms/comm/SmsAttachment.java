package com.ibm.mds.sms.comm;

import com.ibm.mds.comm.TargetInformation;
import com.ibm.mds.sms.mapp.exception.ConnectorException;

import java.rmi.RemoteException;

/**
 * An attachment of the SMS service to a network: it dispatches the paced requests of a service.
 */
public interface SmsAttachment
{
	public void dispatch(String interfaceNickname, String methodName, Object[] parameters)
		throws ConnectorException, RemoteException;

	public void dispatch(String serviceName, String methodName, TargetInformation targetInformation,
			Object[] parameters) throws ConnectorException, RemoteException;

	public String dispatch(String serviceName, String operation, TargetInformation[] targets,
			Object[] parameters) throws ConnectorException, RemoteException;
}
