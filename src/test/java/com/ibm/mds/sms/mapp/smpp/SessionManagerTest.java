/*
 * Calls the SMPP session manager bean directly, with two test SMSCs started before each test and
 * only the first one configured as a deployed network. The tests check that attach binds once and
 * caches the session, and that detachNetwork unbinds it. They also check the errors raised for a
 * session that is no longer attached, the move of a send to another cached session when its own
 * network fails, and the answering of enquire_link.
 */
package com.ibm.mds.sms.mapp.smpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.mds.adpt.sms.smpp.records.SMPPEnquireLink;
import com.ibm.mds.comm.NetworkConfigInfo;
import com.ibm.mds.sms.mapp.exception.ConnectorException;

import org.junit.Before;
import org.junit.Test;

import standin.Smsc;

/**
 * The session manager, called through its home and wrapper as the attachment and the callback
 * call it.
 */
public class SessionManagerTest extends SmsTestCase {

	private SmppSessionManager manager;
	private Smsc first;
	private Smsc second;

	/**
	 * Runs before each test; first is index 0 and second is index 1 for smscOutput and awaitSmsc.
	 */
	@Before
	public void deployOnTwoSmscs() throws Exception {
		first = smsc(false);
		second = smsc(false);
		deploy(settings(new String[][] { { "net1", "" + first.getPort(), "secret", "false", "ISO_8859_1" } }));
		manager = ((SmppSessionManagerHome) lookup("ejb/SessionMgr")).create();
	}

	/**
	 * The name is "n" plus the port, so networks on different ports get distinct names; the 160
	 * and 10 match maxMessageSize and maxTargets in settings.
	 */
	private static NetworkConfigInfo network(int port, String password) {
		return new NetworkConfigInfo("n" + port, "127.0.0.1", port, "smsc", password, false, "ISO_8859_1",
				Integer.valueOf(160), Integer.valueOf(10));
	}

	private static int count(String text, String part) {
		// Limit -1 keeps trailing empty strings, so a part that ends the text is still counted.
		return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
	}

	@Test
	public void attachBindsOnceAndReusesTheCachedSession() throws Exception {
		assertEquals(7, manager.attach(network(first.getPort(), "secret"), 7));
		// The cached session keeps the id it was bound with, so 7 is returned rather than 9.
		assertEquals(7, manager.attach(network(first.getPort(), "secret"), 9));
		// The first attach's id appears as the bind's sequence number, and the SMSC saw only one
		// bind.
		awaitSmsc(0, "SENT bind_transceiver_resp seq=7 status=0");
		assertEquals(1, count(smscOutput(0), "RECV bind_transceiver "));
	}

	@Test
	public void detachNetworkUnbindsAndForgetsTheSession() throws Exception {
		NetworkConfigInfo net = network(first.getPort(), "secret");
		manager.attach(net, 1);
		manager.detachNetwork(net);
		awaitSmsc(0, "SENT unbind_resp");
		// After the detach, each of the three calls must raise a ConnectorException with its own
		// message.
		try {
			manager.detachNetwork(net);
			fail("detached a network that is not attached");
		} catch (ConnectorException e) {
			assertTrue(e.getMessage().startsWith("There were no active connections"));
		}
		try {
			manager.sendMessageToNetwork(new SMPPEnquireLink(), net);
			fail("sent to a network that is not attached");
		} catch (ConnectorException e) {
			assertTrue(e.getMessage().startsWith("There was no active session"));
		}
		try {
			manager.sendMessageToNetwork(new SMPPEnquireLink());
			fail("sent on a session that is detached");
		} catch (ConnectorException e) {
			assertEquals("There was no active current session", e.getMessage());
		}
	}

	@Test
	public void sendToANetworkThatFailsRetriesOnAnotherCachedSession() throws Exception {
		NetworkConfigInfo lost = network(first.getPort(), "secret");
		manager.attach(network(second.getPort(), "secret"), 1);
		manager.attach(lost, 2);
		// Both sessions are cached before first stops, so the sends meant for the lost network
		// have to go out on second's session.
		first.stop();
		SMPPEnquireLink link = new SMPPEnquireLink();
		link.getHeader().setSequenceNumber(40);
		// the first sends may still go out before the connection is seen closed; none fails
		for (int i = 0; smscOutput(1).indexOf("RECV enquire_link seq=40") < 0; i++) {
			// Allows at most 100 tries, 20 ms apart.
			assertTrue("not sent on the other session", i < 100);
			manager.sendMessageToNetwork(link, lost);
			Thread.sleep(20);
		}
	}

	@Test
	public void enquireLinkIsAnsweredOnEverySession() throws Exception {
		manager.attach(network(second.getPort(), "secret"), 1);
		manager.attach(network(first.getPort(), "secret"), 2);
		// Only the second SMSC is told to enquire, yet both SMSCs are awaited to receive an
		// enquire_link_resp.
		second.command("enquire");
		awaitSmsc(1, "RECV enquire_link_resp seq=");
		awaitSmsc(0, "RECV enquire_link_resp seq=");
	}
}
