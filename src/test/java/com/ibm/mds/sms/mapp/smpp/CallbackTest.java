/*
 * Checks how receipts, acknowledgements, mobile-originated messages, alerts and nacks sent by the
 * test SMSC turn into database rows and protocol responses. Each test deploys on one SMSC, sends
 * requests through the paced path and has the SMSC issue commands. It then polls the SMSC's
 * printed output and the database until the expected text appears. ROWS gives target, network id
 * and status joined by "|", one row per target in target order.
 */
package com.ibm.mds.sms.mapp.smpp;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import standin.Smsc;

/**
 * SmppCallbackBean, fed by what the SMSC stand-in sends after a send or when told to.
 */
public class CallbackTest extends SmsTestCase {

	/**
	 * Set by each test so that receipts() commands the same SMSC the test deployed on.
	 */
	private Smsc smsc;

	private static final String ROWS = "select TARGET, NETWORKID, STATUS from SMSSENDDATA order by TARGET";

	/** has the SMSC send a receipt in each state, a pair of state and expected status each */
	private void receipts(String id, String[][] states, String statusQuery) throws Exception {
		// Waits for each expected status before sending the next receipt, so every state's status
		// is seen in the given order and is not overwritten unseen by a later one.
		for (int i = 0; i < states.length; i++) {
			smsc.command("receipt " + id + " " + states[i][0]);
			awaitQuery(statusQuery, states[i][1]);
		}
	}

	@Test
	public void aRejectedSubmitSmIsRecordedAsImpossible() throws Exception {
		smsc = deployOnOneSmsc(false);
		request("sendSms tx1 1234 mailto:x@y 1/1 false Hello");
		awaitSmsc(0, "SENT submit_sm_resp seq=2 status=0x0B message_id=1");
		// The rejected submit leaves the network id null and the status 1.
		awaitQuery(ROWS, "mailto:x@y|null|1");
	}

	@Test
	public void unsuccessfulDestinationsOfASubmitMultiAreRecordedAsImpossible() throws Exception {
		smsc = deployOnOneSmsc(false);
		request("sendSms tx1 1234 tel:+15550001,mailto:x@y 1/1 false Hello");
		// Rows come ordered by target, so the mailto row precedes the tel row; both share network
		// id 1 but get different statuses.
		awaitQuery(ROWS, "mailto:x@y|1|1\ntel:+15550001|1|3");
	}

	@Test
	public void textReceiptsCarryTheIdInDecimalAndMapEachState() throws Exception {
		smsc = deployOnOneSmsc(false);
		for (int i = 1; i <= 10; i++) {
			request("sendSms tx" + i + " 1234 tel:+1555000" + (i % 10) + " 1/1 true Hello");
		}
		// After ten sends, the tenth submit's id appears in the text receipt as "id:10", in
		// decimal.
		awaitSmsc(0, "short_message=\"id:10 sub:001");
		// The stored network id for tx10 is "A", the hexadecimal form of 10, and receipts are then
		// addressed by that stored id.
		awaitQuery("select NETWORKID, STATUS from SMSSENDDATA where TXID = 'tx10'", "A|0");
		receipts("A", new String[][] { { "UNDELIV", "1" }, { "ACCEPTD", "0" }, { "REJECTD", "1" }, { "1", "0" },
				{ "EXPIRED", "1" } }, "select STATUS from SMSSENDDATA where TXID = 'tx10'");
	}

	@Test
	public void aTextReceiptWhoseIdIsNotANumberIsAnsweredWithStatus12() throws Exception {
		smsc = deployOnOneSmsc(false);
		request("sendSms tx1 1234 tel:+15550001 1/1 false Hello");
		// XYZ is not a number; the SMSC must then receive status 0x0C, which is 12.
		smsc.command("receipt XYZ DELIVRD text");
		awaitSmsc(0, "RECV deliver_sm_resp seq=1 status=0x0C");
	}

	@Test
	public void tlvReceiptsMapEachMessageState() throws Exception {
		smsc = deployOnOneSmsc(true);
		request("sendSms tx1 1234 tel:+15550001 1/1 true Hello");
		awaitQuery(ROWS, "tel:+15550001|1|0");
		receipts("1", new String[][] { { "ENROUTE", "3" }, { "9", "2" }, { "UNDELIV", "1" }, { "ACCEPTD", "0" } },
				"select STATUS from SMSSENDDATA");
	}

	@Test
	public void aMobileOriginatedMessageIsStoredWithTheNotificationOfItsDestination() throws Exception {
		smsc = deployOnOneSmsc(false);
		request("startSmsNotification tx1 tel:+15559999 corr2");
		smsc.command("mo tel:+15550005 tel:+15559999 hi there");
		awaitSmsc(0, "RECV deliver_sm_resp seq=1 status=0");
		request("stopSmsNotification corr2");
		smsc.command("mo tel:+15550005 tel:+15559999 again");
		// This second message arrives after the notification is stopped, so the assertion below
		// expects a null correlator for it.
		awaitSmsc(0, "RECV deliver_sm_resp seq=2 status=0");
		assertEquals("hi there|tel:+15559999|tel:+15550005|corr2\nagain|tel:+15559999|tel:+15550005|null",
				query("select MESSAGE, DESTINATION, SENDER, CORRELATOR from SMSRECEIVE order by ID"));
	}

	@Test
	public void anAcknowledgementMarksTheTargetDeliveredAndAlertsAndNacksAreAnswered() throws Exception {
		smsc = deployOnOneSmsc(false);
		request("sendSms tx1 1234 tel:+15550001 1/1 false Hello");
		awaitQuery(ROWS, "tel:+15550001|1|3");
		smsc.command("ack tel:+15550001 1234");
		awaitSmsc(0, "RECV deliver_sm_resp seq=1 status=0");
		smsc.command("alert tel:+15550001");
		// The alert is answered with a generic_nack of sequence 0, and the final query shows
		// neither it nor the nack changed the row.
		awaitSmsc(0, "RECV generic_nack seq=0 status=0");
		smsc.command("nack");
		awaitSmsc(0, "RECV generic_nack seq=3 status=0x03");
		assertEquals("tel:+15550001|1|0", query(ROWS));
	}
}
