/*
 * Builds SMPP submit records for an outgoing SMS: one target yields a submit_sm record, and
 * several targets yield a submit_multi record with one destination address per target. Each build
 * sets the header sequence number from aid and the registered-delivery flag from the receipt
 * setting. It then puts the text either in the short message field or in a message payload TLV. A
 * defaults step fills ton/npi, esm class, protocol, priority and data coding from the shared esmc
 * resource bundle, and a SAR step appends segment TLVs when totalSegments is above one. Bundle
 * lookups fall back to "0" when a key can't be read.
 */
package com.ibm.mds.sms.mapp.smpp.utils;

import com.ibm.mds.adpt.sms.smpp.records.DestAddress;
import com.ibm.mds.adpt.sms.smpp.records.SMPPHeader;
import com.ibm.mds.adpt.sms.smpp.records.SMPPRecord;
import com.ibm.mds.adpt.sms.smpp.records.SMPPSubmitMultiSM;
import com.ibm.mds.adpt.sms.smpp.records.SMPPSubmitMultiSMResp;
import com.ibm.mds.adpt.sms.smpp.records.SMPPSubmitSM;
import com.ibm.mds.adpt.sms.smpp.records.SMPPSubmitSMResp;
import com.ibm.mds.adpt.sms.smpp.records.UnsuccessSme;
import com.ibm.mds.adpt.sms.smpp.records.tlv.TLVMessagePayload;
import com.ibm.mds.adpt.sms.smpp.records.tlv.TLVSarMsgRefNum;
import com.ibm.mds.adpt.sms.smpp.records.tlv.TLVSarSegmentSeqNum;
import com.ibm.mds.adpt.sms.smpp.records.tlv.TLVSarTotalSegments;
import com.ibm.mds.sms.comm.Message;
import com.ibm.mds.sms.comm.SmsMessageTranslator;

import java.net.URI;
import java.util.Enumeration;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.resource.cci.Record;

public class SmppMessageTranslator extends SmsMessageTranslator {
	static final int MAX_MESSAGE_TARGETS = 255;

	/**
	 * Fallback string used when a bundle key can't be read and when a data coding name is not
	 * recognised.
	 */
	static final String DEFAULT_BUNDLE_VALUE = "0";

	private static ResourceBundle esmcDefaults;

	static {
		// Loaded once when the class initialises and shared by every instance;
		// ResourceBundle.getBundle throws MissingResourceException if the bundle can't be found,
		// so class initialisation fails rather than leaving the field null.
		esmcDefaults = ResourceBundle.getBundle("com.ibm.mds.sms.mapp.smpp.util.esmc");
	}

	public SmppMessageTranslator() {
		// Uses the JVM's platform encoding; message length, receipt, data coding and target limit
		// are not set by this constructor.
		super(System.getProperty("file.encoding"));
	}
	
	public SmppMessageTranslator(int maxTargets, int maxMessageSize, boolean confirmDelivery,
								 String encoding, String dataCoding) {
		super(encoding);
		this.setMaxMessageLength(maxMessageSize);
		this.setReceiptRequired(confirmDelivery);
		this.setDataCoding(dataCoding);
		this.setMaxTargets(maxTargets);
	}
	
	public SmppMessageTranslator(int maxTargets, int maxMessageSize, boolean confirmDelivery,
								 String dataCoding) {
		// Same setup as the five-argument constructor, but with the JVM's file.encoding as the
		// encoding.
		super(System.getProperty("file.encoding"));
		this.setMaxMessageLength(maxMessageSize);
		this.setReceiptRequired(confirmDelivery);
		this.setDataCoding(dataCoding);
		this.setMaxTargets(maxTargets);
	}

	public Record getSendRecord(URI[] targets, String source, String msg,
			int segment, int totalSegments, int aid) {
		String method = "getSendRecord";
		entering(method);
		Record rec = null;
		// An empty targets array falls to the else branch and throws
		// ArrayIndexOutOfBoundsException at targets[0].
		if (targets.length > 1) // use the multi targets record
		{
			rec = getTargetMultiRecord(targets, source, msg, segment,
					totalSegments, aid);
		} else // only one target
		{
			rec = getTargetSingleRecord(targets[0], source, msg, segment,
					totalSegments, aid);
		}
		return rec;
	}

	public Record getTargetMultiRecord(URI[] uris, String source, String msg,
			int segment, int totalSegments, int aid) {
		String method = "getTargetMultiRecord";
		entering(method);
		// Each URI is converted with toString so that the String overload does all the building.
		String[] targets = new String[uris.length];
		for (int i = 0; i < uris.length; i++) {
			targets[i] = uris[i].toString();
		}
		return getTargetMultiRecord(targets, source, msg, segment,
				totalSegments, aid);
	}

	public Record getTargetMultiRecord(String[] targets, String source,
			String msg, int segment, int totalSegments, int aid) 
	{
		String method = "getTargetMultiRecord";
		entering(method);
		trace(method, "source [" + source + "]");
		trace(method, "msg [" + msg + "]");
		trace(method, "segment [" + segment + "]");
		trace(method, "totalSegments [" + totalSegments + "]");
		trace(method, "aid [" + aid + "]");

		SMPPSubmitMultiSM rec = new SMPPSubmitMultiSM();
		SMPPHeader header = rec.getHeader();
		// aid is the header sequence number here and, for segmented messages, also the SAR
		// reference number.
		header.setSequenceNumber(aid);
		rec.setHeader(header);
		rec.setSourceAddr(source);
		
		if(this.isReceiptRequired())
		{
			trace(method, "A Receipt is required... ");
			// 1 asks the SMSC for a delivery receipt, and 0 asks for none.
			rec.setRegisteredDelivery(new Byte("1"));
		}else{
			trace(method, "NO Receipt Required... ");
			rec.setRegisteredDelivery(new Byte("0"));
		}

		boolean payload = false;
		// A null msg takes the payload branch, as does any text of 255 or more characters; payload
		// then stays true, which later selects the payload esm class and a zero sm_length.
		try
		{
			// messages up to 254 characters fit into the short_message field
			if(msg != null && msg.length() <= 254)
			{
				rec.setShortMessage(msg);
				trace(method, "Using short_message field.");
			}else{
				trace(method, "Using message_payload field.");
				rec = (SMPPSubmitMultiSM)setMessagePayload(rec, msg);
				payload = true;
			}
		}catch(IllegalArgumentException iae)
		{
			trace(method, "Should not get an IllegalArgument Exception when setting the short message data.");
		}

		// The cast keeps the low 8 bits, so up to 255 targets fit the unsigned octet.
		rec.setNumberOfDests(new Byte((byte)targets.length));

		DestAddress[] dests = new DestAddress[targets.length];
		DestAddress dest = null;

		for (int j = 0; j < targets.length; ++j) 
		{
			trace(method, "Multi-Target[" + j + "]==[" + targets[j] + "]");
			dest = new DestAddress();
			// removePrefixFromTarget returns its argument as given, so each destination address is
			// the target's full string form.
			dest.setDestinationAddr(removePrefixFromTarget(targets[j]));
			dests[j] = dest;
		}

		rec.setDestAddress(dests);

		// Must follow setDestAddress, because the defaults step walks the stored DestAddress array
		// to set each destination's ton and npi. It must also follow the message step, because the
		// non-payload branch reads the stored short message length.
		rec = setMultiRecordDefaults(rec, payload);

		// Single-part messages get no SAR TLVs; with a payload, the list ends up holding the
		// payload TLV first and then the three SAR TLVs.
		if (totalSegments > 1) {
			rec = (SMPPSubmitMultiSM)setSegmentationDefaults(rec, segment,
					totalSegments, aid);
		}
		exiting(method);
		return rec;
	}

	//helper method used along with the getTargetMultiRecord() method above.
	public Record getTargetMultiResponseRecord(String source) {
		String method = "getTargetMultiResponseRecord";
		entering(method);
		SMPPSubmitMultiSMResp rec = new SMPPSubmitMultiSMResp();
		// Holds exactly one entry, built from source with npi and ton both 1, so the loop runs
		// once.
		UnsuccessSme[] array = new UnsuccessSme[1];
		for (int j = 0; j < array.length; j++) {
			trace(method, "Processing target {" + j + "]");
			UnsuccessSme addr = new UnsuccessSme();
			addr.setDestinationAddr(source);
			addr.setDestAddrNpi(new Byte("1"));
			addr.setDestAddrTon(new Byte("1"));
			array[j] = addr;
		}
		rec.setUnsuccessSme(array);
		return rec;
	}

	public Record getTargetSingleRecord(URI target, String source, String msg,
			int segment, int totalSegments, int aid) {
		String method = "getTargetSingleRecord";
		entering(method);
		exiting(method);
		// Entering and exiting are traced before the delegate call, so this trace pair does not
		// bracket the actual work.
		return getTargetSingleRecord(target.toString(), source, msg, segment,
				totalSegments, aid);
	}

	public Record getTargetSingleRecord(String target, String source,
			String msg, int segment, int totalSegments, int aid) 
	{
		String method = "getTargetSingleRecord";
		entering(method);
		trace(method, "target [" + target + "]");
		trace(method, "source [" + source + "]");
		trace(method, "msg [" + msg + "]");
		trace(method, "segment [" + segment + "]");
		trace(method, "totalSegments [" + totalSegments + "]");
		trace(method, "aid [" + aid + "]");
		
		SMPPSubmitSM rec = new SMPPSubmitSM();
		SMPPHeader header = rec.getHeader();
		header.setSequenceNumber(aid);
		rec.setHeader(header);
		rec.setDestinationAddr(removePrefixFromTarget(target.toString()));
		rec.setSourceAddr(source);

		if(this.isReceiptRequired())
		{
			trace(method, "A Receipt is required... ");
			rec.setRegisteredDelivery(new Byte("1"));
		}else{
			trace(method, "NO Receipt Required... ");
			rec.setRegisteredDelivery(new Byte("0"));
		}

		boolean payload = false;
		// Same split as the multi-target build: up to 254 characters go in short_message, and
		// anything else, including null, goes in the payload TLV.
		try
		{
			// messages up to 254 characters fit into the short_message field
			if(msg != null && msg.length() <= 254)
			{
				rec.setShortMessage(msg);
				trace(method, "Using short_message field.");
			}else{
				trace(method, "Using message_payload field.");
				rec = (SMPPSubmitSM)setMessagePayload(rec, msg);
				payload = true;
			}
		}catch(IllegalArgumentException iae)
		{
			trace(method, "Should not get an IllegalArgument Exception when setting the short message data.");
		}

		// Runs after the message step because the non-payload branch reads the stored short
		// message to fill sm_length.
		rec = setSingleRecordDefaults(rec, payload);

		if (totalSegments > 1) {
			rec = (SMPPSubmitSM)setSegmentationDefaults(rec, segment,
					totalSegments, aid);
		}
		exiting(method);
		return rec;
	}

	//helper method used along with the getTargetSingleRecord() method above.
	public Record getTargetSingleResponseRecord(String source) {
		String method = "getTargetSingleResponseRecord";
		entering(method);
		SMPPSubmitSMResp rec = new SMPPSubmitSMResp();
		// Returned with nothing set beyond what the SMPPSubmitSMResp constructor provides.
		return rec;
	}

	private SMPPSubmitMultiSM setMultiRecordDefaults(SMPPSubmitMultiSM sendRecord, boolean payload) {
		String method = "setMultiRecordDefaults";

		sendRecord.setServiceType(null);

		// use the default ton/npi settings from the esmc bundle
		sendRecord.setSourceAddrNpi(new Byte(getValueFromEsmcBundle("esmc.source.npi")));
		sendRecord.setSourceAddrTon(new Byte(getValueFromEsmcBundle("esmc.source.ton")));

		DestAddress[] dests = sendRecord.getDestAddress();
		if (dests.length > 0) {
			for (int i = 0; i < dests.length; i++) 
			{
				DestAddress dest = dests[i];
				// Every destination gets the same bundle ton/npi, looked up again for each
				// element.
				dest.setDestAddrNpi(new Byte(getValueFromEsmcBundle("esmc.destination.npi")));
				dest.setDestAddrTon(new Byte(getValueFromEsmcBundle("esmc.destination.ton")));
			}
		}

		if (payload) 
		{
			trace(method, "using MESSAGE_PAYLOAD");
			sendRecord.setEsmClass(new Byte(getValueFromEsmcBundle("esmc.esm.class")));
			sendRecord.setSmLength(new Byte("0"));
		}else{
			trace(method, "using SAR for fragmentation or the MSG_LENGTH was not > PROTOCOL_MAX");
			sendRecord.setEsmClass(new Byte(getValueFromEsmcBundle("esmc.esmclass.sar")));
			// The cast keeps the low 8 bits: a 200-character message stores byte -56, which reads
			// as 200 in the unsigned sm_length octet; text on this branch is at most 254
			// characters, so the length fits.
			sendRecord.setSmLength(new Byte((byte)sendRecord.getShortMessage().length()));
		}

		sendRecord.setProtocolId(new Byte(getValueFromEsmcBundle("esmc.protocol.id")));

		sendRecord.setPriorityFlag(new Byte(getValueFromEsmcBundle("esmc.priority.flag")));

		sendRecord.setScheduleDeliveryTime(null);
		sendRecord.setValidityPeriod(null);
		sendRecord.setReplaceIfPresentFlag(new Byte(getValueFromEsmcBundle("esmc.replace.if.present.flag")));

		// Converts the configured data coding name to its numeric SMPP code through
		// getMessageDataCoding.
		sendRecord.setDataCoding(this.getMessageDataCoding(getDataCoding()));

		sendRecord.setSmDefaultMsgId(new Byte(getValueFromEsmcBundle("esmc.message.id")));

		return sendRecord;
	}

	private byte getMessageDataCoding(String coding) {
		String method = "getMessageDataCoding";
		entering(method);
		// Unrecognised names keep "0"; for example "ISO_8859_1" maps to "3" and returns byte 3. A
		// null coding throws NullPointerException at the first equals.
		String strCoding = DEFAULT_BUNDLE_VALUE;

		if (coding.equals("US_ASCII")) {
			strCoding = "1";
		} else if (coding.equals("8_bit_binary_GSM_23_038")) {
			strCoding = "2";
		} else if (coding.equals("ISO_8859_1")) {
			strCoding = "3";
		} else if (coding.equals("JIS_X_0208_1990")) {
			strCoding = "5";
		} else if (coding.equals("ISO_8859_5")) {
			strCoding = "6";
		} else if (coding.equals("ISO_8859_8")) {
			strCoding = "7";
		} else if (coding.equals("UCS2_GSM_23_038")) {
			strCoding = "8";
		} else if (coding.equals("ISO_2022_JP")) {
			strCoding = "10";
		} else if (coding.equals("X_0212_1990")) {
			strCoding = "13";
		} else if (coding.equals("K_SC_5601")) {
			strCoding = "14";
		}

		Byte b = null;
		try 
		{
			// Parses the chosen numeric string; on NumberFormatException the default "0" is used
			// instead.
			b = new Byte(strCoding);
			trace(method, "Coding value=[" + strCoding
							+ "] was converted to a byte value.");
		} catch (NumberFormatException nfe) {
			trace(method, "Coding value=[" + coding
							+ "] could not be converted to a Byte. Using Default...");
			b = new Byte(DEFAULT_BUNDLE_VALUE);
		}

		return b;
	}

	private SMPPSubmitSM setSingleRecordDefaults(SMPPSubmitSM sendRecord,
			boolean payload) {
		String method = "setSingleRecordDefaults";
		sendRecord.setServiceType(null);
		// Sets the same bundle-driven fields as setMultiRecordDefaults, but the single
		// destination's ton/npi sit on the record itself rather than on DestAddress entries.
		sendRecord.setProtocolId(new Byte(getValueFromEsmcBundle("esmc.protocol.id")));
		sendRecord.setPriorityFlag(new Byte(getValueFromEsmcBundle("esmc.priority.flag")));
		sendRecord.setScheduleDeliveryTime(null);
		sendRecord.setValidityPeriod(null);
		sendRecord.setReplaceIfPresentFlag(new Byte(getValueFromEsmcBundle("esmc.replace.if.present.flag")));

		sendRecord.setDataCoding(this.getMessageDataCoding(this.getDataCoding()));

		sendRecord.setSmDefaultMsgId(new Byte(getValueFromEsmcBundle("esmc.message.id")));
		sendRecord.setDestAddrNpi(new Byte(getValueFromEsmcBundle("esmc.destination.npi")));
		sendRecord.setDestAddrTon(new Byte(getValueFromEsmcBundle("esmc.destination.ton")));

		if (payload) 
		{
			trace(method, "using MESSAGE_PAYLOAD");
			sendRecord.setEsmClass(new Byte(getValueFromEsmcBundle("esmc.esm.class")));
			// In the payload case the text travels in the message_payload TLV, so sm_length is
			// zero.
			sendRecord.setSmLength((byte)0);
		}else{
			trace(method, "using SAR for fragmentation or the MSG_LENGTH was not > PROTOCOL_MAX");
			sendRecord.setEsmClass(new Byte(getValueFromEsmcBundle("esmc.esmclass.sar")));
			sendRecord.setSmLength(new Byte((byte)sendRecord.getShortMessage().length()));
		}

		sendRecord.setSourceAddrNpi(new Byte(getValueFromEsmcBundle("esmc.source.npi")));
		sendRecord.setSourceAddrTon(new Byte(getValueFromEsmcBundle("esmc.source.ton")));

		return sendRecord;
	}

	private SMPPRecord setSegmentationDefaults(SMPPRecord sendRecord, int segment, int totalSegments, int aid) 
	{
		// Appends to the record's existing optional parameter list, so a payload TLV added earlier
		// by setMessagePayload stays ahead of these.
		Vector parms = (Vector) sendRecord.getOptionalParamList();

		// The short cast keeps the low 16 bits: aid 70000 becomes reference number 4464, so parts
		// of one message share a reference only when they share an aid.
		TLVSarMsgRefNum msgUID = new TLVSarMsgRefNum((short) aid);
		// The casts keep the low 8 bits, so segments up to 255 fit the unsigned octets.
		TLVSarSegmentSeqNum segNum = new TLVSarSegmentSeqNum(new Byte((byte)segment));
		TLVSarTotalSegments totSeg = new TLVSarTotalSegments(new Byte((byte)totalSegments));

		parms.add(msgUID);
		parms.add(segNum);
		parms.add(totSeg);

		sendRecord.setOptionalParamList(parms);

		return sendRecord;
	}

	private SMPPRecord setMessagePayload(SMPPRecord sendRecord, String msg) 
	{
		Vector parms = (Vector) sendRecord.getOptionalParamList();

		// Holds the whole message text; this is reached only when msg is null or longer than 254
		// characters.
		TLVMessagePayload payload = new TLVMessagePayload(msg);

		parms.add(payload);
		sendRecord.setOptionalParamList(parms);

		return sendRecord;
	}

	public Message translateProtocolMessage(Record msg) {
		Message queueable = null;

		if (msg instanceof SMPPSubmitMultiSMResp
				|| msg instanceof SMPPSubmitSMResp) {
		}

		return queueable;
	}

	public String removePrefixFromTarget(String target) {
		String method = "removePrefixFromTarget";
		entering(method);
		exiting(method);
		// Returns the target unchanged, so callers send the full string form of each target as the
		// destination address.
		return target;
	}

	private String getValueFromEsmcBundle(String key) {
		String method = "getValueFromEsmcBundle";
		entering(method);
		String value = null;
		try {
			// getString throws MissingResourceException for an absent key and ClassCastException
			// for a non-String value; each is caught and traced, so the method falls back to "0".
			value = esmcDefaults.getString(key);
			value = value.trim();
			trace(method, "value=" + value + " found for key=[" + key + "].");
		} catch (NullPointerException npe) {
			trace(method, "key=["
								+ key
								+ "] from the resouce bundle.");
		} catch (MissingResourceException mre) {
			trace(method, "No Object found for the given key=["
								+ key + "].");
			// Dumps the whole bundle to the trace; its own lookups use keys taken from the bundle,
			// so they find their entries and do not come back to this branch.
			printEsmcProperties();
		} catch (ClassCastException cce) {
			trace(method, "value for key=[" + key
							+ "] was not a String.");
		} finally {
			exiting(method);
		}
		// Returns the trimmed value, so " 1 " becomes "1" and new Byte parsing in callers sees no
		// whitespace.
		return (value != null) ? value : DEFAULT_BUNDLE_VALUE; //always return a default
	}

	public void printEsmcProperties() {
		String method = "printEsmcProperties";
		entering(method);

		// getKeys also includes keys from parent bundles, in no defined order.
		Enumeration keys = esmcDefaults.getKeys();

		while (keys.hasMoreElements()) {
			String key = (String) keys.nextElement();
			String value = getValueFromEsmcBundle(key);
			trace(method, "key = [" + key + "], " + "value = [" + value + "]");
		}

		exiting(method);
	}
}
