/*
 * Stand-in for the application server's per-call record of an EJB invocation: the exception the
 * bean raised, if any.
 */
package com.ibm.ejs.container;

public class EJSDeployedSupport {

	Throwable checkedException;
	Throwable uncheckedException;

	public void setCheckedException(Exception exception) {
		checkedException = exception;
	}

	public void setUncheckedException(Throwable exception) {
		uncheckedException = exception;
	}
}
