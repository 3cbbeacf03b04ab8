/*
 * Stand-in for the JCA 1.5 SMPP resource adapter: sends records over its connection, waiting for
 * the answer or not.
 */
package com.ibm.mds.adpt.sms.smpp.cci;

import com.ibm.mds.adpt.sms.smpp.records.SMPPRecord;

import javax.resource.NotSupportedException;
import javax.resource.ResourceException;
import javax.resource.cci.Connection;
import javax.resource.cci.InteractionSpec;
import javax.resource.cci.Interaction;
import javax.resource.cci.Record;
import javax.resource.cci.ResourceWarning;

public class SMPPInteraction implements Interaction {

	private final SMPPConnection connection;

	SMPPInteraction(SMPPConnection connection) {
		this.connection = connection;
	}

	/**
	 * Sends the record and waits for the SMSC's response with the same sequence number.
	 * @return the decoded response
	 * @throws ResourceException if the send fails, no response comes within 10 s, or the connection
	 *         closes meanwhile
	 */
	public Record execute(InteractionSpec spec, Record input) throws ResourceException {
		return connection.sendAndWait((SMPPRecord) input);
	}

	/**
	 * Only sends the record; its response, if any, goes to the inbound listener.
	 * @throws ResourceException if the send fails
	 */
	public void execute(Record input) throws ResourceException {
		connection.send((SMPPRecord) input);
	}

	/**
	 * The interaction holds nothing of its own; its connection stays open.
	 */
	public void close() throws ResourceException {
	}

	public Connection getConnection() {
		return connection;
	}

	public boolean execute(InteractionSpec spec, Record input, Record output) throws ResourceException {
		throw new NotSupportedException("execute with an output record");
	}

	public ResourceWarning getWarnings() throws ResourceException {
		return null;
	}

	public void clearWarnings() throws ResourceException {
	}
}
