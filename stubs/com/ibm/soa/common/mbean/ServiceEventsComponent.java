/*
 * Stand-in for the platform's interface of components told of cluster, server and connector events.
 */
package com.ibm.soa.common.mbean;

import java.rmi.RemoteException;

public interface ServiceEventsComponent {

	public void clusterStart(String compId) throws RemoteException;

	public void clusterStop(String compId) throws RemoteException;

	public void connectorStarted(String compId) throws RemoteException;

	public void connectorStopping(String compId) throws RemoteException;

	public void serverStart(String compId) throws RemoteException;

	public void serverStop(String compId) throws RemoteException;
}
