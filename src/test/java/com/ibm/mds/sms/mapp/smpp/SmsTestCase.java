package com.ibm.mds.sms.mapp.smpp;

import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Properties;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.naming.InitialContext;

import org.junit.After;

import standin.Server;
import standin.Smsc;

/**
 * Runs the program as its users do: SMSC stand-ins on free loopback ports and the server
 * stand-in's deployment, with a database of its own for each test.
 */
public abstract class SmsTestCase {

	private static int databases;

	protected final String databaseUrl = "jdbc:h2:mem:sms" + (++databases) + ";DB_CLOSE_DELAY=-1";
	protected final StringBuffer log = new StringBuffer();
	protected Server server;
	private final ArrayList smscs = new ArrayList();
	private final ArrayList outputs = new ArrayList();
	private final Handler logHandler = new Handler() {
		public void publish(LogRecord record) {
			log.append(record.getMessage()).append('\n');
		}

		public void flush() {
		}

		public void close() {
		}
	};

	/**
	 * Starts an SMSC stand-in for system id "smsc", password "secret" on a free port; its printed
	 * lines are read by smscOutput(index), index counting the SMSCs in the order started.
	 */
	protected Smsc smsc(boolean tlvReceipts) throws Exception {
		return smsc(0, tlvReceipts);
	}

	/** starts an SMSC stand-in as smsc(boolean) does, on the given port */
	protected Smsc smsc(int port, boolean tlvReceipts) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Smsc smsc = new Smsc(port, "smsc", "secret", tlvReceipts, new PrintStream(out, true));
		smsc.start();
		smscs.add(smsc);
		outputs.add(out);
		return smsc;
	}

	protected String smscOutput(int index) {
		return outputs.get(index).toString();
	}

	/** @return settings with one network a line of: name, port, password, confirm delivery, encoding */
	protected Properties settings(String[][] networks) {
		Properties settings = new Properties();
		String names = "";
		for (int i = 0; i < networks.length; i++) {
			String n = "network." + networks[i][0] + ".";
			names += (i == 0 ? "" : ",") + networks[i][0];
			settings.setProperty(n + "host", "127.0.0.1");
			settings.setProperty(n + "port", networks[i][1]);
			settings.setProperty(n + "systemId", "smsc");
			settings.setProperty(n + "password", networks[i][2]);
			settings.setProperty(n + "confirmDelivery", networks[i][3]);
			settings.setProperty(n + "encoding", networks[i][4]);
			settings.setProperty(n + "maxMessageSize", "160");
			settings.setProperty(n + "maxTargets", "10");
		}
		settings.setProperty("networks", names);
		settings.setProperty("database.url", databaseUrl);
		return settings;
	}

	protected void deploy(Properties settings) throws Exception {
		Logger.getLogger("").addHandler(logHandler);
		server = new Server(settings);
	}

	/** deploys on one SMSC stand-in that asks for receipts in the given form */
	protected Smsc deployOnOneSmsc(boolean tlvReceipts) throws Exception {
		Smsc smsc = smsc(tlvReceipts);
		deploy(settings(new String[][] { { "net1", "" + smsc.getPort(), "secret", "false", "ISO_8859_1" } }));
		return smsc;
	}

	/** delivers a request line and waits until the paced worker has handled it */
	protected void request(String line) throws Exception {
		server.request(line).get();
	}

	protected Object lookup(String name) throws Exception {
		return new InitialContext().lookup("java:comp/env/" + name);
	}

	protected static int freePort() throws Exception {
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		return port;
	}

	/** @return the rows of the query, each as its columns joined by "|", rows joined by "\n" */
	protected String query(String sql) throws Exception {
		Connection con = DriverManager.getConnection(databaseUrl);
		try {
			ResultSet rs = con.createStatement().executeQuery(sql);
			StringBuffer rows = new StringBuffer();
			while (rs.next()) {
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
					rows.append(i > 1 ? "|" : rows.length() > 0 ? "\n" : "").append(rs.getString(i));
				}
			}
			return rows.toString();
		} finally {
			con.close();
		}
	}

	/** waits, 10 s at the most, until the query gives the expected rows */
	protected void awaitQuery(String sql, String expected) throws Exception {
		long deadline = System.currentTimeMillis() + 10000;
		String rows = query(sql);
		while (!rows.equals(expected)) {
			if (System.currentTimeMillis() > deadline) {
				fail(sql + "\nexpected: " + expected + "\nbut was: " + rows);
			}
			Thread.sleep(20);
			rows = query(sql);
		}
	}

	/** waits, 10 s at the most, until the SMSC stand-in has printed a line that contains the text */
	protected void awaitSmsc(int index, String text) throws Exception {
		long deadline = System.currentTimeMillis() + 10000;
		while (smscOutput(index).indexOf(text) < 0) {
			if (System.currentTimeMillis() > deadline) {
				fail("SMSC " + index + " printed no [" + text + "] in:\n" + smscOutput(index));
			}
			Thread.sleep(20);
		}
	}

	@After
	public void stopAll() throws Exception {
		if (server != null) {
			server.stop();
		}
		for (int i = 0; i < smscs.size(); i++) {
			((Smsc) smscs.get(i)).stop();
		}
		Logger.getLogger("").removeHandler(logHandler);
	}
}
