package com.ibm.mds.sms.mapp.smpp;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * Home of the SMPP session manager.
 */
public interface SmppSessionManagerHome extends EJBHome
{
	public SmppSessionManager create() throws CreateException, RemoteException;
}
