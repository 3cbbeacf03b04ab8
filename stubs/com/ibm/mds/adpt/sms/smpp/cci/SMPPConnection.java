/*
 * Stand-in for the JCA 1.5 SMPP resource adapter: one TCP connection to an SMSC. A reader thread
 * hands each response to the execute waiting for it and every other PDU to the inbound listener.
 */
package com.ibm.mds.adpt.sms.smpp.cci;

import com.ibm.ejs.jms.PropertyMessage;
import com.ibm.mds.adpt.sms.smpp.records.SMPPHeader;
import com.ibm.mds.adpt.sms.smpp.records.SMPPRecord;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.HashMap;

import javax.jms.MessageListener;
import javax.resource.NotSupportedException;
import javax.resource.ResourceException;
import javax.resource.cci.Connection;
import javax.resource.cci.ConnectionMetaData;
import javax.resource.cci.Interaction;
import javax.resource.cci.LocalTransaction;
import javax.resource.cci.ResultSetInfo;

import org.jsmpp.DefaultPDUReader;

public class SMPPConnection implements Connection {

	private static final long RESPONSE_TIMEOUT = 10000;

	// marks a sequence number whose response has not come yet
	private static final Object WAITING = new Object();

	private final Socket socket;
	private final OutputStream out;
	private final MessageListener inboundListener;

	// sequence number (Integer) of each execute that waits -> WAITING, then its response
	private final HashMap responses = new HashMap();
	private boolean closed;

	SMPPConnection(Socket socket, MessageListener inboundListener) throws IOException {
		this.socket = socket;
		this.out = socket.getOutputStream();
		this.inboundListener = inboundListener;
		final DataInputStream in = new DataInputStream(socket.getInputStream());
		Thread reader = new Thread(new Runnable() {
			public void run() {
				read(in);
			}
		}, "SMPP reader " + socket.getInetAddress().getHostAddress() + ":" + socket.getPort());
		reader.setDaemon(true);
		reader.start();
	}

	public Interaction createInteraction() throws ResourceException {
		return new SMPPInteraction(this);
	}

	/**
	 * Closes the socket; the reader thread ends and executes still waiting fail.
	 */
	public void close() throws ResourceException {
		try {
			socket.close();
		} catch (IOException e) {
			throw new ResourceException(e.getMessage());
		}
	}

	public LocalTransaction getLocalTransaction() throws ResourceException {
		throw new NotSupportedException("getLocalTransaction");
	}

	public ConnectionMetaData getMetaData() throws ResourceException {
		throw new NotSupportedException("getMetaData");
	}

	public ResultSetInfo getResultSetInfo() throws ResourceException {
		throw new NotSupportedException("getResultSetInfo");
	}

	/**
	 * Writes the record's PDU.
	 */
	synchronized void send(SMPPRecord record) throws ResourceException {
		try {
			out.write(SMPPCodec.encode(record));
			out.flush();
		} catch (IOException e) {
			throw new ResourceException("cannot send " + record.getRecordName() + ": " + e.getMessage());
		} catch (IllegalArgumentException e) {
			throw new ResourceException(e.getMessage());
		}
	}

	/**
	 * Writes the record's PDU and waits for the response with its sequence number.
	 */
	SMPPRecord sendAndWait(SMPPRecord record) throws ResourceException {
		Integer key = Integer.valueOf(record.getHeader().getSequenceNumber());
		synchronized (responses) {
			responses.put(key, WAITING);
		}
		try {
			send(record);
			long deadline = System.currentTimeMillis() + RESPONSE_TIMEOUT;
			synchronized (responses) {
				while (responses.get(key) == WAITING) {
					long left = deadline - System.currentTimeMillis();
					if (closed) {
						throw new ResourceException("connection closed before the response to " + record.getRecordName());
					}
					if (left <= 0) {
						throw new ResourceException("no response to " + record.getRecordName() + " within 10 s");
					}
					responses.wait(left);
				}
				return (SMPPRecord) responses.get(key);
			}
		} catch (InterruptedException e) {
			throw new ResourceException("interrupted waiting for the response to " + record.getRecordName());
		} finally {
			synchronized (responses) {
				responses.remove(key);
			}
		}
	}

	/**
	 * The reader thread: reads PDUs until the socket ends, then closes it.
	 */
	private void read(DataInputStream in) {
		DefaultPDUReader reader = new DefaultPDUReader();
		try {
			while (true) {
				SMPPRecord record = SMPPCodec.decode(reader.readPDU(in, reader.readPDUHeader(in)));
				// a command this adapter does not receive is dropped
				if (record != null && !answer(record)) {
					try {
						inboundListener.onMessage(PropertyMessage.create("PROPERTY_MESSAGE_BODY", record));
					} catch (RuntimeException e) {
						// a failing listener loses this PDU, not the connection
						e.printStackTrace();
					}
				}
			}
		} catch (IOException e) {
			// the socket ended
		} catch (Exception e) {
			// a PDU that cannot be read ends the connection
			e.printStackTrace();
		} finally {
			synchronized (responses) {
				closed = true;
				responses.notifyAll();
			}
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * @return true if the record is a response an execute waits for; it is handed to that execute
	 */
	private boolean answer(SMPPRecord record) {
		SMPPHeader header = record.getHeader();
		if ((header.getCommandId() & 0x80000000) == 0) {
			return false;
		}
		Integer key = Integer.valueOf(header.getSequenceNumber());
		synchronized (responses) {
			if (responses.get(key) != WAITING) {
				return false;
			}
			responses.put(key, record);
			responses.notifyAll();
			return true;
		}
	}
}
