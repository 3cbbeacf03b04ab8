/*
 * Stand-in for the application server's base of generated remote wrappers: the EJBObject methods
 * and the container that the wrapper's business methods call through.
 */
package com.ibm.ejs.container;

import java.rmi.RemoteException;

import javax.ejb.EJBHome;
import javax.ejb.EJBObject;
import javax.ejb.Handle;

public abstract class EJSWrapper implements EJBObject {

	/** set by the server when it deploys the wrapper */
	public EJSContainer container;

	public EJBHome getEJBHome() throws RemoteException {
		throw new RemoteException("getEJBHome is not supported");
	}

	public Object getPrimaryKey() throws RemoteException {
		throw new RemoteException("a session bean has no primary key");
	}

	public void remove() throws RemoteException {
	}

	public Handle getHandle() throws RemoteException {
		throw new RemoteException("getHandle is not supported");
	}

	public boolean isIdentical(EJBObject other) throws RemoteException {
		return other == this;
	}
}
