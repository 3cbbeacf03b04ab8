package com.ibm.mds.sms.mapp.exception;

/**
 * Raised when the SMS service cannot reach or use a network connector.
 */
public class ConnectorException extends Exception {

	public ConnectorException(String message) {
		super(message);
	}
}
