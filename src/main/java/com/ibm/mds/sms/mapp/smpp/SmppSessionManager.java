/*
 * Remote interface for attaching to and detaching from a network configuration, sending records to
 * the network and sending enquire-link responses. Each of its five methods declares both
 * ConnectorException and RemoteException.
 */
package com.ibm.mds.sms.mapp.smpp;

import com.ibm.mds.comm.NetworkConfigInfo;
import com.ibm.mds.sms.mapp.exception.ConnectorException;
import com.ibm.soa.common.mbean.ServiceEventsComponent;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;
import javax.resource.cci.Record;

public abstract interface SmppSessionManager
  extends EJBObject, ServiceEventsComponent
{
  /**
   * Takes a network configuration and a connector id and returns an int result.
   */
  public abstract int attach(NetworkConfigInfo networkConfig, int connectorID)
    throws ConnectorException, RemoteException;
  
  public abstract void detachNetwork(NetworkConfigInfo networkConfig)
    throws ConnectorException, RemoteException;
  
  public abstract void sendMessageToNetwork(Record serviceRequest)
    throws ConnectorException, RemoteException;
  
  /**
   * This overload takes an explicit network configuration in addition to the record, and the
   * wrapper gives it a separate method index.
   */
  public abstract void sendMessageToNetwork(Record serviceRequest, NetworkConfigInfo configInfo)
    throws ConnectorException, RemoteException;
  
  public abstract void sendEnquireLinkResponse(int connectorID)
    throws ConnectorException, RemoteException;
}
