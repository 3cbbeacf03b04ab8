/*
 * Drives sendSms, startSmsNotification and stopSmsNotification requests through the deployed
 * server into SmsPacedWorkerBean and the SMPP attachment. Each test then checks what the SMSC
 * received, the SMSSENDDATA and SMSNOTIFICATION rows, and the usage and alarm lines logged. Some
 * tests configure several networks, one of them on a port with nothing listening, to check that
 * sending moves past networks it cannot bind. Each ROWS row joins target, element id, network id,
 * assignment id and status.
 */
package com.ibm.mds.sms.mapp.smpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.ejs.container.EJSContainer;
import com.ibm.mds.comm.sp.MdsContext;
import com.ibm.mds.sms.comm.SmsAttachment;
import com.ibm.mds.sms.mapp.SmsAttachmentSetup;
import com.ibm.mds.sms.mapp.SmsDataAccessHome;
import com.ibm.mds.sms.mapp.exception.ConnectorException;

import org.junit.Test;

import standin.Smsc;

/**
 * Paced requests as the platform hands them to SmsPacedWorkerBean, and what the attachment makes
 * of them.
 */
public class PacedRequestTest extends SmsTestCase {

	private static final String ROWS = "select TARGET, ELEMENTID, NETWORKID, ASSIGNMENTID, STATUS from SMSSENDDATA order by TARGET";

	@Test
	public void sendSmsToTwoTargetsIsSubmittedOnceAndDeliveredToBoth() throws Exception {
		deployOnOneSmsc(false);
		request("sendSms tx1 1234 tel:+15550001,tel:+15550002 1/1 true receipt=c1 Hello both");
		// Both destinations appear one after the other in a single submit.
		awaitSmsc(0, "dest=tel:+15550001 dest_ton=1 dest_npi=1 dest=tel:+15550002");
		// Both rows share element id, network id 1 and assignment id 2, so one submit covered both
		// targets.
		awaitQuery(ROWS, "tel:+15550001|SMPP_ELEMENT_ID|1|2|0\ntel:+15550002|SMPP_ELEMENT_ID|1|2|0");
		assertTrue(log.indexOf("operation=sendSms status=0 txid=R1 data={CORRELATOR=c1, ENDPOINT_INFO_AVAILABLE=No,"
				+ " INTERFACE_NAME_AVAILABLE=No, MESSAGE_LENGTH=10}") >= 0);
	}

	@Test
	public void sendSmsWithoutConfirmedDeliveryStopsAtTheNetwork() throws Exception {
		deployOnOneSmsc(false);
		request("sendSms tx1 1234 tel:+15550001 1/1 false charging=C7 Hello");
		awaitQuery(ROWS, "tel:+15550001|SMPP_ELEMENT_ID|1|2|3");
		// registered_delivery=0 in the submit shows that no receipt was asked for.
		assertTrue(smscOutput(0).indexOf("registered_delivery=0") > 0);
		assertTrue(log.indexOf("data={CHARGING_CODE=C7, MESSAGE_LENGTH=5}") >= 0);
	}

	@Test
	public void sendSmsWithOnlyInvalidTargetsIsRecordedAsFailedAndNotSent() throws Exception {
		deployOnOneSmsc(false);
		// Every target carries a leading "!"; rows are written with element DEFAULT, no network id
		// and status 1, and the SMSC must have received nothing.
		request("sendSms tx1 1234 !tel:+15550001,!bogus 1/1 false Hello");
		assertEquals("bogus|DEFAULT|null|0|1\ntel:+15550001|DEFAULT|null|0|1", query(ROWS));
		assertEquals(-1, smscOutput(0).indexOf("RECV"));
	}

	@Test
	public void sendSmsSkipsANetworkThatIsDownOrRefusesTheBind() throws Exception {
		Smsc smsc = smsc(false);
		// "down" uses a port that freePort released, so nothing answers there; "refusing" reaches
		// the SMSC with a wrong password.
		deploy(settings(new String[][] { { "down", "" + freePort(), "secret", "false", "ISO_8859_1" },
				{ "refusing", "" + smsc.getPort(), "wrong", "false", "ISO_8859_1" },
				{ "up", "" + smsc.getPort(), "secret", "false", "ISO_8859_1" } }));
		request("sendSms tx1 1234 tel:+15550001 1/1 false Hello");
		// The bind with the wrong password is answered with status 0x0E.
		awaitSmsc(0, "SENT bind_transceiver_resp seq=2 status=0x0E");
		awaitQuery(ROWS, "tel:+15550001|SMPP_ELEMENT_ID|1|4|3");
		// Splitting on the alarm text gives one more piece than there are occurrences, so this
		// expects exactly two alarms.
		assertEquals(2, log.toString().split("ALARM SOAM1654").length - 1);
	}

	@Test
	public void serverStopUnbindsEveryNetwork() throws Exception {
		Smsc second = smsc(false);
		int port = freePort();
		deploy(settings(new String[][] { { "first", "" + port, "secret", "false", "ISO_8859_1" },
				{ "second", "" + second.getPort(), "secret", "false", "ISO_8859_1" } }));
		request("sendSms tx1 1234 tel:+15550001 1/1 false Hello");
		// The port was free at deployment, so "first" could not bind for tx1; an SMSC is now
		// started on that port before tx2.
		smsc(port, false);
		request("sendSms tx2 1234 tel:+15550001 1/1 false Hello");
		// Index 1 is the SMSC just started on first's port, because "second" was started earlier
		// and is index 0.
		awaitSmsc(1, "RECV submit_sm ");
		server.stop();
		// Cleared so that stopAll does not stop the server a second time.
		server = null;
		awaitSmsc(0, "RECV unbind ");
		awaitSmsc(1, "RECV unbind ");
	}

	@Test
	public void sendSmsWithNoNetworkLeftIsRecordedAsImpossible() throws Exception {
		deploy(settings(new String[][] { { "down", "" + freePort(), "secret", "false", "ISO_8859_1" } }));
		request("sendSms tx1 1234 tel:+15550001 1/1 false Hello");
		// With no network bound, the row gets element DEFAULT and status 1, and the usage line
		// reports status 11 for tx1.
		assertEquals("tel:+15550001|DEFAULT|null|0|1", query(ROWS));
		assertTrue(log.indexOf("operation=sendSms status=11 txid=tx1 data={DELIVERY_STATUS=DeliveryImpossible,"
				+ " TARGET=tel:+15550001}") >= 0);
	}

	@Test
	public void sendSmsThatTheNetworkRefusesToTakeIsRecordedAsImpossible() throws Exception {
		deployOnOneSmsc(false);
		// The sender here is 21 digits long; the send fails and leaves the same row as when no
		// network is left.
		request("sendSms tx1 123456789012345678901 tel:+15550001 1/1 true Hello");
		assertEquals("tel:+15550001|DEFAULT|null|0|1", query(ROWS));
	}

	@Test
	public void startThenStopSmsNotification() throws Exception {
		deployOnOneSmsc(false);
		request("startSmsNotification tx9 tel:+15559999 corr9");
		awaitSmsc(0, "SENT bind_transceiver_resp seq=1 status=0");
		((SmsDataAccessHome) lookup("ejb/SmsDataAccess")).create().deleteNotification("corr9", "R9", "other");
		assertEquals("tx9|corr9|tel:+15559999|console|SMPP_ELEMENT_ID|1", query("select * from SMSNOTIFICATION"));
		assertTrue(log.indexOf("operation=startSmsNotification status=0 txid=R1 data={CORRELATOR=corr9,"
				+ " ENDPOINT_INFO_AVAILABLE=No, INTERFACE_NAME_AVAILABLE=No}") >= 0);
		request("stopSmsNotification corr9");
		// stopSmsNotification with the same correlator leaves the table empty.
		assertEquals("", query("select * from SMSNOTIFICATION"));
		assertTrue(log.indexOf("operation=stopSmsNotification status=0 txid=R2 data={CORRELATOR=corr9}") >= 0);
	}

	@Test
	public void dispatchWithoutTargetsIsAlwaysRefused() throws Exception {
		deployOnOneSmsc(false);
		// getEJBRefName returns the same reference for any service name.
		SmsAttachment attachment = (SmsAttachment) lookup(SmsAttachmentSetup.getEJBRefName("any"));
		try {
			// This overload carries no TargetInformation, and the call must fail with exactly the
			// message checked below.
			attachment.dispatch("R1", "stopSmsNotification", new Object[] { "corr9" });
			fail("dispatched without targets");
		} catch (ConnectorException e) {
			assertEquals("dispatch - no targets caused connector exception", e.getMessage());
		}
	}

	@Test
	public void usageDataOfAnUnknownOperationRaisesSOAM1555() throws Exception {
		deployOnOneSmsc(false);
		// The worker is created straight in the container so that both getUsageData overloads can
		// be called with an operation that no request uses.
		SmsPacedWorkerBean worker = (SmsPacedWorkerBean) EJSContainer.createBean(SmsPacedWorkerBean.class);
		assertTrue(worker.getUsageData("R1", "sendMms", null, new Object[0], new MdsContext("me")).isEmpty());
		assertTrue(worker.getUsageData("R2", "sendMms", new Object[0], new MdsContext("me")).isEmpty());
		// Each of the two calls must log one SOAM1555 alarm naming requester "me".
		assertEquals(2, log.toString().split("ALARM SOAM1555 component=SMS_SMPP_SERVICE requester=me").length - 1);
	}
}
