package com.ibm.mds.sms.mapp;

import com.ibm.mds.comm.UtilityObject;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

/**
 * Session bean behind SmsDataAccess: the send, receive and notification records of the SMS
 * service, in the SMS database reached through the data source at java:comp/env/jdbc/SmsDB.
 * A database failure reaches the caller as an EJBException.
 */
public class SmsDataAccessBean extends UtilityObject implements SessionBean {

	public static final String DATA_SOURCE = "java:comp/env/jdbc/SmsDB";

	private static final String SCHEMA = "SmsDataAccess.sql";

	private SessionContext mySessionCtx;
	private DataSource dataSource;

	public SessionContext getSessionContext() {
		return mySessionCtx;
	}

	public void setSessionContext(SessionContext ctx) {
		mySessionCtx = ctx;
	}

	/**
	 * Looks up the data source and creates the tables that are absent.
	 */
	public void ejbCreate() throws CreateException {
		final String method = "ejbCreate";
		entering(method);
		try {
			dataSource = (DataSource) new InitialContext().lookup(DATA_SOURCE);
			Connection con = dataSource.getConnection();
			try {
				Statement st = con.createStatement();
				String[] statements = readSchema().split(";");
				for (int i = 0; i < statements.length; i++) {
					if (statements[i].trim().length() > 0) {
						st.execute(statements[i]);
					}
				}
			} finally {
				con.close();
			}
		} catch (NamingException e) {
			throw new CreateException("No SMS database at " + DATA_SOURCE + ": " + e.getMessage());
		} catch (SQLException e) {
			throw new CreateException("The SMS database schema could not be created: " + e.getMessage());
		} catch (IOException e) {
			throw new CreateException("The SMS database schema could not be read: " + e.getMessage());
		}
		exiting(method);
	}

	public void ejbActivate() {
	}

	public void ejbPassivate() {
	}

	public void ejbRemove() {
	}

	private String readSchema() throws IOException {
		InputStream in = SmsDataAccessBean.class.getResourceAsStream(SCHEMA);
		try {
			StringBuffer text = new StringBuffer();
			byte[] buffer = new byte[4096];
			for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
				text.append(new String(buffer, 0, n, "UTF-8"));
			}
			// comments are dropped so that a semicolon in one does not split a statement
			return text.toString().replaceAll("--[^\n]*", "");
		} finally {
			in.close();
		}
	}

	/**
	 * Runs one statement with the given values as its parameters.
	 * @return the rows changed
	 */
	private int update(String sql, Object[] values) {
		trace("update", sql);
		try {
			Connection con = dataSource.getConnection();
			try {
				PreparedStatement ps = con.prepareStatement(sql);
				for (int i = 0; i < values.length; i++) {
					ps.setObject(i + 1, values[i]);
				}
				return ps.executeUpdate();
			} finally {
				con.close();
			}
		} catch (SQLException e) {
			throw new EJBException(e);
		}
	}

	/**
	 * @return the next assignment id, never 0
	 */
	public int getNewAssignmentID() {
		final String method = "getNewAssignmentID";
		entering(method);
		try {
			Connection con = dataSource.getConnection();
			try {
				ResultSet rs = con.createStatement().executeQuery("VALUES NEXT VALUE FOR ASSIGNMENTID");
				rs.next();
				int aid = rs.getInt(1);
				exiting(method);
				return aid;
			} finally {
				con.close();
			}
		} catch (SQLException e) {
			throw new EJBException(e);
		}
	}

	/**
	 * Writes, or rewrites, one row for each target of the transaction's segment.
	 * @param reserved not stored
	 */
	public void updateAssign2Network(String txid, Integer segment, String[] targets, String elementID,
			String nid, int aid, int reserved, int status) {
		final String method = "updateAssign2Network";
		entering(method);
		for (int i = 0; i < targets.length; i++) {
			update("MERGE INTO SMSSENDDATA (TXID, SEGMENT, TARGET, ELEMENTID, NETWORKID, ASSIGNMENTID, STATUS)"
					+ " KEY (TXID, SEGMENT, TARGET) VALUES (?, ?, ?, ?, ?, ?, ?)",
					new Object[] { txid, segment, targets[i], elementID, nid, Integer.valueOf(aid),
							Integer.valueOf(status) });
		}
		exiting(method);
	}

	public void updateNetworkID(String elementID, int aid, String nid) {
		final String method = "updateNetworkID";
		entering(method);
		update("UPDATE SMSSENDDATA SET NETWORKID = ? WHERE ELEMENTID = ? AND ASSIGNMENTID = ?",
				new Object[] { nid, elementID, Integer.valueOf(aid) });
		exiting(method);
	}

	public void updateStatus(String elementID, int aid, int status) {
		final String method = "updateStatus";
		entering(method);
		update("UPDATE SMSSENDDATA SET STATUS = ? WHERE ELEMENTID = ? AND ASSIGNMENTID = ?",
				new Object[] { Integer.valueOf(status), elementID, Integer.valueOf(aid) });
		exiting(method);
	}

	/**
	 * Sets the status of the target's rows sent under the id: their network id, or the element id
	 * when the network reports no message id (an SME acknowledgement).
	 * @param finalStatus not stored
	 * @return the rows changed
	 */
	public int updateStatusNdoNotify(String nid, String target, int newStatus, int finalStatus) {
		final String method = "updateStatusNdoNotify";
		entering(method);
		int rows = update("UPDATE SMSSENDDATA SET STATUS = ? WHERE (NETWORKID = ? OR ELEMENTID = ?) AND TARGET = ?",
				new Object[] { Integer.valueOf(newStatus), nid, nid, target });
		exiting(method);
		return rows;
	}

	/**
	 * Stores a message received from the network, with the correlator of the notification
	 * registered for its destination, if any.
	 * @return the rows written
	 */
	public int createReceiveNdoNotify(String message, String destination, String sender) {
		final String method = "createReceiveNdoNotify";
		entering(method);
		int rows = update("INSERT INTO SMSRECEIVE (MESSAGE, DESTINATION, SENDER, CORRELATOR) VALUES (?, ?, ?,"
				+ " (SELECT MAX(CORRELATOR) FROM SMSNOTIFICATION WHERE SERVICEACTIVATIONNUMBER = ?))",
				new Object[] { message, destination, sender, destination });
		exiting(method);
		return rows;
	}

	public void updateNotification(String txid, String elementID, int aid) {
		final String method = "updateNotification";
		entering(method);
		update("UPDATE SMSNOTIFICATION SET ELEMENTID = ?, ASSIGNMENTID = ? WHERE TXID = ?",
				new Object[] { elementID, Integer.valueOf(aid), txid });
		exiting(method);
	}

	/**
	 * Deletes the notification the requester registered under the correlator.
	 */
	public void deleteNotification(String correlator, String responseID, String requesterID) {
		final String method = "deleteNotification";
		entering(method);
		update("DELETE FROM SMSNOTIFICATION WHERE CORRELATOR = ? AND REQUESTERID = ?",
				new Object[] { correlator, requesterID });
		exiting(method);
	}
}
