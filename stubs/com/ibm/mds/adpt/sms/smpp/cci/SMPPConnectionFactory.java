/*
 * Stand-in for the JCA 1.5 SMPP resource adapter: its connection factory; each connection is one
 * TCP socket to an SMSC, and what the SMSC sends unasked goes to the inbound listener.
 */
package com.ibm.mds.adpt.sms.smpp.cci;

import java.io.IOException;
import java.net.Socket;

import javax.jms.MessageListener;
import javax.naming.Reference;
import javax.resource.NotSupportedException;
import javax.resource.ResourceException;
import javax.resource.cci.Connection;
import javax.resource.cci.ConnectionFactory;
import javax.resource.cci.ConnectionSpec;
import javax.resource.cci.RecordFactory;
import javax.resource.cci.ResourceAdapterMetaData;

public class SMPPConnectionFactory implements ConnectionFactory {

	private final MessageListener inboundListener;

	/**
	 * @param inboundListener gets every PDU from the SMSC that no execute waits for, as a message
	 *        whose object property PROPERTY_MESSAGE_BODY is the record
	 */
	public SMPPConnectionFactory(MessageListener inboundListener) {
		this.inboundListener = inboundListener;
	}

	/**
	 * @param spec an SMPPConnectionSpec
	 * @return an SMPPConnection on a new socket to the spec's host and port, not yet bound
	 * @throws ResourceException when the SMSC cannot be reached
	 */
	public Connection getConnection(ConnectionSpec spec) throws ResourceException {
		SMPPConnectionSpec smpp = (SMPPConnectionSpec) spec;
		try {
			return new SMPPConnection(new Socket(smpp.getHost(), smpp.getPort()), inboundListener);
		} catch (IOException e) {
			throw new ResourceException("cannot connect to " + smpp.getHost() + ":" + smpp.getPort() + ": " + e.getMessage());
		}
	}

	public Connection getConnection() throws ResourceException {
		throw new NotSupportedException("getConnection needs an SMPPConnectionSpec");
	}

	public RecordFactory getRecordFactory() throws ResourceException {
		throw new NotSupportedException("getRecordFactory");
	}

	public ResourceAdapterMetaData getMetaData() throws ResourceException {
		throw new NotSupportedException("getMetaData");
	}

	public void setReference(Reference reference) {
	}

	public Reference getReference() {
		return null;
	}
}
