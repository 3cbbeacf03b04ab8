/*
 * Stand-in for an SMS centre (SMSC): a small SMPP server on 127.0.0.1, written on the low-level
 * pieces of jsmpp (PDU reader, composer, decomposer). It accepts bind_transceiver with one system
 * id and password, answers submit_sm and submit_multi with message ids (only phone numbers are
 * deliverable), sends delivery receipts in text or TLV form, and on its input lines sends MO
 * messages, receipts, SME acknowledgements, alerts, enquire_link and generic_nack. It prints one
 * line for each PDU it receives or sends.
 */
package standin;

import java.io.*;
import java.math.BigInteger;
import java.net.*;
import java.text.SimpleDateFormat;
import java.util.*;

import org.jsmpp.DefaultPDUReader;
import org.jsmpp.SMPPConstant;
import org.jsmpp.bean.*;
import org.jsmpp.util.DefaultComposer;
import org.jsmpp.util.DefaultDecomposer;
import org.jsmpp.util.PDUByteBuffer;

public class Smsc {

	private static final String PHONE = "(tel:)?\\+?[0-9]+";
	private static final String[] STATES = { "ENROUTE", "DELIVRD", "EXPIRED", "DELETED", "UNDELIV",
			"ACCEPTD", "UNKNOWN", "REJECTD" };
	private static final String USAGE = "usage: mo <from> <to> <text...> | receipt <id> <state> [text|tlv]"
			+ " | ack <from> <to> [text...] | alert <address> | enquire | nack | quit";
	private static final OptionalParameter[] NO_TLVS = new OptionalParameter[0];

	private final int port;
	private final String systemId;
	private final String password;
	private final boolean tlvReceipts;
	private final PrintStream out;
	private final DefaultComposer composer = new DefaultComposer();
	private final DefaultDecomposer decomposer = new DefaultDecomposer();
	private final List connections = new Vector();
	// message id -> Address[] { first destination, source }
	private final Map messages = new Hashtable();
	private ServerSocket server;
	private volatile Connection bound;
	private int lastId;

	public Smsc(int port, String systemId, String password, boolean tlvReceipts, PrintStream out) {
		this.port = port;
		this.systemId = systemId;
		this.password = password;
		this.tlvReceipts = tlvReceipts;
		this.out = out;
	}

	public static void main(String[] args) throws IOException {
		if (args.length < 3) {
			System.out.println("usage: Smsc <port> <systemId> <password> [--tlv]");
			return;
		}
		Smsc smsc = new Smsc(Integer.parseInt(args[0]), args[1], args[2],
				args.length > 3 && args[3].equals("--tlv"), System.out);
		smsc.start();
		System.out.println("listening on 127.0.0.1:" + smsc.getPort());
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null && !line.trim().equals("quit")) {
			smsc.command(line);
		}
		smsc.stop();
	}

	public void start() throws IOException {
		server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		daemon(new Runnable() {
			public void run() {
				try {
					while (true) {
						Connection c = new Connection(server.accept());
						connections.add(c);
						daemon(c);
					}
				} catch (IOException e) {
					// server socket closed
				}
			}
		});
	}

	private static void daemon(Runnable r) {
		Thread t = new Thread(r, "smsc");
		t.setDaemon(true);
		t.start();
	}

	public int getPort() {
		return server.getLocalPort();
	}

	public void stop() {
		try {
			server.close();
		} catch (IOException e) {
			// closing anyway
		}
		Object[] all = connections.toArray();
		for (int i = 0; i < all.length; i++) {
			((Connection) all[i]).close();
		}
	}

	// Runs one input line against the most recently bound connection.
	public void command(String line) {
		String[] w = line.trim().split("\\s+", 4);
		String c = w[0];
		int n = w.length;
		boolean ok = (c.equals("mo") && n == 4) || (c.equals("ack") && n >= 3) || (c.equals("alert") && n == 2)
				|| ((c.equals("enquire") || c.equals("nack")) && n == 1)
				|| (c.equals("receipt") && n >= 3 && state(w[2]) >= 0
						&& (n == 3 || w[3].equals("text") || w[3].equals("tlv")));
		if (!ok) {
			out.println(USAGE);
			return;
		}
		Connection s = bound;
		if (s == null) {
			out.println("no bound session");
			return;
		}
		try {
			if (c.equals("mo")) {
				s.deliver(0, address(w[1]), address(w[2]), w[3], NO_TLVS);
			} else if (c.equals("ack")) {
				s.deliver(0x08, address(w[1]), address(w[2]), n == 4 ? w[3] : "", NO_TLVS);
			} else if (c.equals("alert")) {
				s.send(composer.alertNotification(s.nextSeq(), (byte) 0, (byte) 0, w[1], (byte) 0, (byte) 0,
						s.boundId, NO_TLVS));
			} else if (c.equals("enquire")) {
				s.send(composer.enquireLink(s.nextSeq()));
			} else if (c.equals("nack")) {
				s.send(composer.genericNack(0x03, s.nextSeq()));
			} else {
				Address[] m = (Address[]) messages.get(w[1]);
				boolean tlv = n == 4 ? w[3].equals("tlv") : tlvReceipts;
				s.receipt(w[1], w[2], state(w[2]), m == null ? address("0") : m[0], m == null ? address("0") : m[1],
						"", tlv);
			}
		} catch (Exception e) {
			out.println("failed: " + e);
		}
	}

	private synchronized String newId() {
		return Integer.toHexString(++lastId).toUpperCase();
	}

	// the message_state number of a state word or number, -1 if it is neither
	private static int state(String state) {
		int i = Arrays.asList(STATES).indexOf(state);
		return i >= 0 ? i + 1 : state.matches("[0-9]{1,9}") ? Integer.parseInt(state) : -1;
	}

	private static Address address(String address) {
		return new Address((byte) 0, (byte) 0, address);
	}

	// the destinations of a submit_multi; a distribution list counts as an address of ton 0, npi 0
	private static Address[] destinations(SubmitMulti sm) {
		DestinationAddress[] d = sm.getDestAddresses();
		Address[] a = new Address[d.length];
		for (int i = 0; i < d.length; i++) {
			a[i] = d[i] instanceof Address ? (Address) d[i] : address(((DistributionList) d[i]).getName());
		}
		return a;
	}

	private static String decode(byte[] text, byte dataCoding) {
		try {
			return new String(text == null ? new byte[0] : text, dataCoding == 8 ? "UTF-16BE" : "ISO-8859-1");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e.toString());
		}
	}

	// the text of a submit: short_message, or message_payload when short_message is empty
	private static String text(byte[] shortMessage, byte dataCoding, OptionalParameter[] tlvs) {
		for (int i = 0; tlvs != null && i < tlvs.length; i++) {
			if ((shortMessage == null || shortMessage.length == 0) && tlvs[i].tag == 0x0424) {
				shortMessage = ((OptionalParameter.OctetString) tlvs[i]).getValue();
			}
		}
		return decode(shortMessage, dataCoding);
	}

	private static String hex(int status) {
		String h = Integer.toHexString(status).toUpperCase();
		return status == 0 ? "0" : (h.length() == 1 ? "0x0" : "0x") + h;
	}

	private static String name(int commandId) {
		int base = commandId & 0x7FFFFFFF;
		String name = base == 0x04 ? "submit_sm" : base == 0x05 ? "deliver_sm" : base == 0x06 ? "unbind"
				: base == 0x09 ? "bind_transceiver" : base == 0x15 ? "enquire_link" : base == 0x21 ? "submit_multi"
				: base == 0x102 ? "alert_notification" : base == 0 ? "generic_nack" : "command_0x" + Integer.toHexString(base);
		return commandId == base || base == 0 ? name : name + "_resp";
	}

	private static void address(StringBuffer s, String name, byte ton, byte npi, String address) {
		s.append(' ').append(name).append("_ton=").append(ton & 0xFF).append(' ').append(name).append("_npi=")
				.append(npi & 0xFF).append(' ').append(name).append('=').append(address);
	}

	private static void message(StringBuffer s, byte esmClass, byte protocolId, byte priorityFlag,
			byte registeredDelivery, byte replaceIfPresent, byte dataCoding, byte smDefaultMsgId, byte[] shortMessage,
			OptionalParameter[] tlvs) {
		s.append(" esm_class=").append(esmClass & 0xFF).append(" protocol_id=").append(protocolId & 0xFF)
				.append(" priority_flag=").append(priorityFlag & 0xFF).append(" registered_delivery=")
				.append(registeredDelivery & 0xFF).append(" replace_if_present=").append(replaceIfPresent & 0xFF)
				.append(" data_coding=").append(dataCoding & 0xFF).append(" sm_default_msg_id=")
				.append(smDefaultMsgId & 0xFF).append(" sm_length=").append(shortMessage == null ? 0 : shortMessage.length)
				.append(" short_message=\"").append(decode(shortMessage, dataCoding)).append("\" tlvs=[");
		for (int i = 0; tlvs != null && i < tlvs.length; i++) {
			s.append(i == 0 ? "" : " ").append(tlv(tlvs[i], dataCoding));
		}
		s.append(']');
	}

	// name=value of a TLV: numbers; C-strings and message_payload as text; other octet strings in hex
	private static String tlv(OptionalParameter p, byte dataCoding) {
		OptionalParameter.Tag tag = OptionalParameter.Tag.valueOf(p.tag);
		String name = tag == null ? "0x" + Integer.toHexString(p.tag & 0xFFFF) : tag.name().toLowerCase();
		if (p instanceof OptionalParameter.Byte) {
			return name + "=" + (((OptionalParameter.Byte) p).getValue() & 0xFF);
		} else if (p instanceof OptionalParameter.Short) {
			return name + "=" + (((OptionalParameter.Short) p).getValue() & 0xFFFF);
		} else if (p instanceof OptionalParameter.Int) {
			return name + "=" + ((OptionalParameter.Int) p).getValue();
		} else if (p instanceof OptionalParameter.Null) {
			return name;
		} else if (p instanceof OptionalParameter.COctetString) {
			return name + "=\"" + ((OptionalParameter.COctetString) p).getValueAsString() + "\"";
		}
		byte[] b = ((OptionalParameter.OctetString) p).getValue();
		if (p.tag == 0x0424) {
			return name + "=\"" + decode(b, dataCoding) + "\"";
		}
		StringBuffer s = new StringBuffer(name).append("=0x");
		for (int i = 0; i < b.length; i++) {
			s.append(Integer.toHexString((b[i] & 0xFF) | 0x100).substring(1));
		}
		return s.toString();
	}

	// one line telling the PDU's name, header and the fields of its body
	private String describe(byte[] pdu) {
		Command h = decomposer.header(pdu);
		int id = h.getCommandId();
		StringBuffer s = new StringBuffer(name(id)).append(" seq=").append(h.getSequenceNumber()).append(" status=")
				.append(hex(h.getCommandStatus()));
		if (pdu.length <= 16) {
			return s.toString();
		}
		try {
			if (id == SMPPConstant.CID_BIND_TRANSCEIVER) {
				Bind b = decomposer.bind(pdu);
				s.append(" system_id=").append(b.getSystemId()).append(" password=").append(b.getPassword());
			} else if (id == SMPPConstant.CID_BIND_TRANSCEIVER_RESP) {
				s.append(" system_id=").append(decomposer.bindResp(pdu).getSystemId());
			} else if (id == SMPPConstant.CID_SUBMIT_SM || id == SMPPConstant.CID_DELIVER_SM) {
				MessageRequest m = id == SMPPConstant.CID_SUBMIT_SM ? (MessageRequest) decomposer.submitSm(pdu)
						: decomposer.deliverSm(pdu);
				s.append(" service_type=").append(m.getServiceType());
				address(s, "source", m.getSourceAddrTon(), m.getSourceAddrNpi(), m.getSourceAddr());
				address(s, "dest", m.getDestAddrTon(), m.getDestAddrNpi(), m.getDestAddress());
				message(s, m.getEsmClass(), m.getProtocolId(), m.getPriorityFlag(), m.getRegisteredDelivery(),
						m.getReplaceIfPresent(), m.getDataCoding(), m.getSmDefaultMsgId(), m.getShortMessage(),
						m.getOptionalParameters());
			} else if (id == SMPPConstant.CID_SUBMIT_MULTI) {
				SubmitMulti m = decomposer.submitMulti(pdu);
				s.append(" service_type=").append(m.getServiceType());
				address(s, "source", m.getSourceAddrTon(), m.getSourceAddrNpi(), m.getSourceAddr());
				Address[] d = destinations(m);
				for (int i = 0; i < d.length; i++) {
					address(s, "dest", d[i].getTon(), d[i].getNpi(), d[i].getAddress());
				}
				message(s, m.getEsmClass(), m.getProtocolId(), m.getPriorityFlag(), m.getRegisteredDelivery(),
						m.getReplaceIfPresentFlag(), m.getDataCoding(), m.getSmDefaultMsgId(), m.getShortMessage(),
						m.getOptionalParameters());
			} else if (id == SMPPConstant.CID_SUBMIT_SM_RESP) {
				s.append(" message_id=").append(decomposer.submitSmResp(pdu).getMessageId());
			} else if (id == SMPPConstant.CID_SUBMIT_MULTI_RESP) {
				SubmitMultiResp r = decomposer.submitMultiResp(pdu);
				s.append(" message_id=").append(r.getMessageId()).append(" unsuccess_sme=[");
				UnsuccessDelivery[] u = r.getUnsuccessSmes();
				for (int i = 0; u != null && i < u.length; i++) {
					Address a = u[i].getDestinationAddress();
					s.append(i == 0 ? "" : " ").append(a.getTon() & 0xFF).append('/').append(a.getNpi() & 0xFF)
							.append('/').append(a.getAddress()).append('/').append(hex(u[i].getErrorStatusCode()));
				}
				s.append(']');
			} else if (id == SMPPConstant.CID_ALERT_NOTIFICATION) {
				AlertNotification a = decomposer.alertNotification(pdu);
				address(s, "source", a.getSourceAddrTon(), a.getSourceAddrNpi(), a.getSourceAddr());
				address(s, "esme", a.getEsmeAddrTon(), a.getEsmeAddrNpi(), a.getEsmeAddr());
			}
		} catch (Exception e) {
			s.append(" undecodable body: ").append(e);
		}
		return s.toString();
	}

	// One accepted connection: reads its PDUs and answers them; writes are synchronized on it.
	private class Connection implements Runnable {

		private final Socket socket;
		private final OutputStream output;
		private int seq;
		private String boundId;

		Connection(Socket socket) throws IOException {
			this.socket = socket;
			this.output = socket.getOutputStream();
		}

		public void run() {
			DefaultPDUReader reader = new DefaultPDUReader();
			try {
				DataInputStream in = new DataInputStream(socket.getInputStream());
				boolean open = true;
				while (open) {
					byte[] pdu = reader.readPDU(in, reader.readPDUHeader(in));
					out.println("RECV " + describe(pdu));
					open = handle(decomposer.header(pdu), pdu);
				}
			} catch (Exception e) {
				// connection closed or broken
			} finally {
				close();
			}
		}

		// answers one PDU; false when the connection is to be closed
		private boolean handle(Command h, byte[] pdu) throws Exception {
			int id = h.getCommandId();
			int sequence = h.getSequenceNumber();
			if (id == SMPPConstant.CID_BIND_TRANSCEIVER) {
				Bind b = decomposer.bind(pdu);
				int status = !systemId.equals(b.getSystemId()) ? 0x0F : !password.equals(b.getPassword()) ? 0x0E : 0;
				PDUByteBuffer buf = new PDUByteBuffer(SMPPConstant.CID_BIND_TRANSCEIVER_RESP, status, sequence);
				if (status != 0) {
					send(buf.toBytes());
					return false;
				}
				boundId = b.getSystemId();
				bound = this;
				buf.append(systemId);
				send(buf.toBytes());
			} else if (id == SMPPConstant.CID_UNBIND) {
				send(composer.unbindResp(0, sequence));
				return false;
			} else if (id == SMPPConstant.CID_ENQUIRE_LINK) {
				send(composer.enquireLinkResp(sequence));
			} else if (id == SMPPConstant.CID_SUBMIT_SM) {
				SubmitSm sm = decomposer.submitSm(pdu);
				submit(sequence, false, new Address(sm.getSourceAddrTon(), sm.getSourceAddrNpi(), sm.getSourceAddr()),
						new Address[] { new Address(sm.getDestAddrTon(), sm.getDestAddrNpi(), sm.getDestAddress()) },
						sm.getRegisteredDelivery(), text(sm.getShortMessage(), sm.getDataCoding(), sm.getOptionalParameters()));
			} else if (id == SMPPConstant.CID_SUBMIT_MULTI) {
				SubmitMulti sm = decomposer.submitMulti(pdu);
				submit(sequence, true, new Address(sm.getSourceAddrTon(), sm.getSourceAddrNpi(), sm.getSourceAddr()),
						destinations(sm), sm.getRegisteredDelivery(),
						text(sm.getShortMessage(), sm.getDataCoding(), sm.getOptionalParameters()));
			}
			// Any other PDU, such as bind_transmitter, bind_receiver, query_sm or deliver_sm_resp,
			// gets no answer and leaves the connection open, whereas an SMPP 3.4 SMSC answers a
			// command it does not support with generic_nack and ESME_RINVCMDID.
			return true;
		}

		// Answers a submit_sm (multi false) or submit_multi and sends the receipts it asks for.
		private void submit(int sequence, boolean multi, Address source, Address[] destinations,
				byte registeredDelivery, String text) throws Exception {
			String id = newId();
			List delivered = new ArrayList();
			List failed = new ArrayList();
			for (int i = 0; i < destinations.length; i++) {
				if (i == 0) {
					messages.put(id, new Address[] { destinations[i], source });
				}
				(destinations[i].getAddress().matches(PHONE) ? delivered : failed).add(destinations[i]);
			}
			PDUByteBuffer buf = new PDUByteBuffer(multi ? SMPPConstant.CID_SUBMIT_MULTI_RESP
					: SMPPConstant.CID_SUBMIT_SM_RESP, delivered.isEmpty() ? 0x0B : 0, sequence);
			buf.append(id);
			if (multi) {
				buf.append((byte) failed.size());
				for (int i = 0; i < failed.size(); i++) {
					Address a = (Address) failed.get(i);
					buf.append(a.getTon());
					buf.append(a.getNpi());
					buf.append(a.getAddress());
					buf.append(0x0B);
				}
			}
			send(buf.toBytes());
			// Receipts go out at once, always say DELIVRD, and are sent only when the low two bits
			// of registered_delivery are 1, unlike an SMSC, which sends them when delivery ends
			// and also honours value 2, a receipt on failure only.
			for (int i = 0; (registeredDelivery & 0x03) == 1 && i < delivered.size(); i++) {
				receipt(id, "DELIVRD", 2, (Address) delivered.get(i), source, text, tlvReceipts);
			}
		}

		// Sends a receipt for message id, from source (its destination) to destination (its source).
		void receipt(String id, String stat, int state, Address source, Address destination, String text,
				boolean tlv) throws Exception {
			if (tlv) {
				deliver(0x04, source, destination, "", new OptionalParameter[] {
						new OptionalParameter.COctetString((short) 0x001E, id),
						new OptionalParameter.Byte((short) 0x0427, (byte) state) });
				return;
			}
			String decimal = id.matches("[0-9A-Fa-f]+") ? new BigInteger(id, 16).toString() : id;
			String date = new SimpleDateFormat("yyMMddHHmm").format(new Date());
			deliver(0x04, source, destination, "id:" + decimal + " sub:001 dlvrd:001 submit date:" + date
					+ " done date:" + date + " stat:" + stat + " err:000 text:"
					+ (text.length() > 20 ? text.substring(0, 20) : text), NO_TLVS);
		}

		void deliver(int esmClass, Address source, Address destination, String text, OptionalParameter[] tlvs)
				throws Exception {
			send(composer.deliverSm(nextSeq(), "", source.getTon(), source.getNpi(), source.getAddress(),
					destination.getTon(), destination.getNpi(), destination.getAddress(), (byte) esmClass, (byte) 0,
					(byte) 0, (byte) 0, (byte) 0, text.getBytes("ISO-8859-1"), tlvs));
		}

		synchronized int nextSeq() {
			return ++seq;
		}

		void send(byte[] pdu) throws IOException {
			synchronized (output) {
				out.println("SENT " + describe(pdu));
				output.write(pdu);
				output.flush();
			}
		}

		void close() {
			try {
				socket.close();
			} catch (IOException e) {
				// closing anyway
			}
			connections.remove(this);
			if (bound == this) {
				bound = null;
			}
		}
	}
}
