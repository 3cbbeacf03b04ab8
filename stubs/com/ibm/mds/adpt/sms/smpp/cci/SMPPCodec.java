/*
 * Stand-in for the JCA 1.5 SMPP resource adapter: turns records into SMPP 3.4 PDUs and back; the
 * wire format itself is jsmpp's composer and decomposer.
 */
package com.ibm.mds.adpt.sms.smpp.cci;

import com.ibm.mds.adpt.sms.smpp.records.DestAddress;
import com.ibm.mds.adpt.sms.smpp.records.SMPPAlertNotification;
import com.ibm.mds.adpt.sms.smpp.records.SMPPBindTransceiver;
import com.ibm.mds.adpt.sms.smpp.records.SMPPBindTransceiverResp;
import com.ibm.mds.adpt.sms.smpp.records.SMPPDeliverSM;
import com.ibm.mds.adpt.sms.smpp.records.SMPPEnquireLink;
import com.ibm.mds.adpt.sms.smpp.records.SMPPEnquireLinkResp;
import com.ibm.mds.adpt.sms.smpp.records.SMPPGenericNack;
import com.ibm.mds.adpt.sms.smpp.records.SMPPHeader;
import com.ibm.mds.adpt.sms.smpp.records.SMPPRecord;
import com.ibm.mds.adpt.sms.smpp.records.SMPPSubmitMultiSM;
import com.ibm.mds.adpt.sms.smpp.records.SMPPSubmitMultiSMResp;
import com.ibm.mds.adpt.sms.smpp.records.SMPPSubmitSM;
import com.ibm.mds.adpt.sms.smpp.records.SMPPSubmitSMResp;
import com.ibm.mds.adpt.sms.smpp.records.SMPPUnbindResp;
import com.ibm.mds.adpt.sms.smpp.records.TLV;
import com.ibm.mds.adpt.sms.smpp.records.UnsuccessSme;
import com.ibm.mds.adpt.sms.smpp.records.tlv.TLVMessagePayload;
import com.ibm.mds.adpt.sms.smpp.records.tlv.TLVMessageState;
import com.ibm.mds.adpt.sms.smpp.records.tlv.TLVNetworkErrorCode;
import com.ibm.mds.adpt.sms.smpp.records.tlv.TLVReceiptedMessageID;
import com.ibm.mds.adpt.sms.smpp.records.tlv.TLVSarMsgRefNum;
import com.ibm.mds.adpt.sms.smpp.records.tlv.TLVSarSegmentSeqNum;
import com.ibm.mds.adpt.sms.smpp.records.tlv.TLVSarTotalSegments;
import com.ibm.mds.sms.utils.MessageUtils;

import java.nio.charset.Charset;
import java.util.List;
import java.util.Vector;

import org.jsmpp.PDUException;
import org.jsmpp.bean.Address;
import org.jsmpp.bean.Command;
import org.jsmpp.bean.DeliverSm;
import org.jsmpp.bean.DestinationAddress;
import org.jsmpp.bean.OptionalParameter;
import org.jsmpp.bean.SubmitMultiResp;
import org.jsmpp.bean.UnsuccessDelivery;
import org.jsmpp.util.DefaultComposer;
import org.jsmpp.util.DefaultDecomposer;

public class SMPPCodec {

	private static final DefaultComposer COMPOSER = new DefaultComposer();
	private static final DefaultDecomposer DECOMPOSER = new DefaultDecomposer();
	private static final Charset UCS2 = Charset.forName("UTF-16BE");
	private static final Charset LATIN1 = Charset.forName("ISO-8859-1");

	private SMPPCodec() {
	}

	/**
	 * @return the PDU of the record, header included
	 * @throws IllegalArgumentException for a record this adapter does not send, or one jsmpp
	 *         refuses (e.g. a field too long)
	 */
	public static byte[] encode(SMPPRecord record) {
		SMPPHeader header = record.getHeader();
		int seq = header.getSequenceNumber();
		try {
			switch (header.getCommandId()) {
				case 0x09:
					SMPPBindTransceiver bind = (SMPPBindTransceiver) record;
					return COMPOSER.bind(0x09, seq, bind.getSystemId(), bind.getPassword(), "", (byte) 0x34,
							(byte) 0, (byte) 0, "");
				case 0x06:
					return COMPOSER.unbind(seq);
				case 0x15:
					return COMPOSER.enquireLink(seq);
				case 0x80000015:
					return COMPOSER.enquireLinkResp(seq);
				case 0x80000000:
					return COMPOSER.genericNack(header.getCommandStatus(), seq);
				case 0x80000005:
					return COMPOSER.deliverSmResp(header.getCommandStatus(), seq, "");
				case 0x04:
					SMPPSubmitSM sm = (SMPPSubmitSM) record;
					return COMPOSER.submitSm(seq, sm.getServiceType(), sm.getSourceAddrTon(), sm.getSourceAddrNpi(),
							sm.getSourceAddr(), sm.getDestAddrTon(), sm.getDestAddrNpi(), sm.getDestinationAddr(),
							sm.getEsmClass(), sm.getProtocolId(), sm.getPriorityFlag(), sm.getScheduleDeliveryTime(),
							sm.getValidityPeriod(), sm.getRegisteredDelivery(), sm.getReplaceIfPresentFlag(),
							sm.getDataCoding(), sm.getSmDefaultMsgId(), text(sm.getShortMessage(), sm.getDataCoding()),
							optionalParameters(sm, sm.getDataCoding()));
				case 0x21:
					SMPPSubmitMultiSM multi = (SMPPSubmitMultiSM) record;
					DestAddress[] dests = multi.getDestAddress();
					DestinationAddress[] addresses = new DestinationAddress[dests.length];
					for (int i = 0; i < dests.length; i++) {
						addresses[i] = new Address(dests[i].getDestAddrTon(), dests[i].getDestAddrNpi(),
								dests[i].getDestinationAddr());
					}
					return COMPOSER.submitMulti(seq, multi.getServiceType(), multi.getSourceAddrTon(),
							multi.getSourceAddrNpi(), multi.getSourceAddr(), addresses, multi.getEsmClass(),
							multi.getProtocolId(), multi.getPriorityFlag(), multi.getScheduleDeliveryTime(),
							multi.getValidityPeriod(), multi.getRegisteredDelivery(), multi.getReplaceIfPresentFlag(),
							multi.getDataCoding(), multi.getSmDefaultMsgId(),
							text(multi.getShortMessage(), multi.getDataCoding()),
							optionalParameters(multi, multi.getDataCoding()));
				default:
					throw new IllegalArgumentException("cannot encode " + record.getRecordName());
			}
		} catch (PDUException e) {
			throw new IllegalArgumentException(record.getRecordName() + ": " + e.getMessage());
		}
	}

	/**
	 * @param pdu a whole PDU, header included
	 * @return its record with the header filled from the PDU, or null for a command this adapter
	 *         does not receive
	 * @throws IllegalArgumentException for a body jsmpp cannot read
	 */
	public static SMPPRecord decode(byte[] pdu) {
		Command command = DECOMPOSER.header(pdu);
		SMPPRecord record;
		try {
			switch (command.getCommandId()) {
				case 0x80000009:
					SMPPBindTransceiverResp bindResp = new SMPPBindTransceiverResp();
					// null when the SMSC sent no body
					bindResp.setSystemId(DECOMPOSER.bindResp(pdu).getSystemId());
					record = bindResp;
					break;
				case 0x80000006:
					record = new SMPPUnbindResp();
					break;
				case 0x80000004:
					SMPPSubmitSMResp submitResp = new SMPPSubmitSMResp();
					String messageId = DECOMPOSER.submitSmResp(pdu).getMessageId();
					if (messageId != null) {
						submitResp.setMessageId(messageId);
					}
					record = submitResp;
					break;
				case 0x80000021:
					record = decodeSubmitMultiResp(DECOMPOSER.submitMultiResp(pdu));
					break;
				case 0x05:
					record = decodeDeliverSm(DECOMPOSER.deliverSm(pdu));
					break;
				case 0x15:
					record = new SMPPEnquireLink();
					break;
				case 0x80000015:
					record = new SMPPEnquireLinkResp(command.getSequenceNumber());
					break;
				case 0x102:
					record = new SMPPAlertNotification();
					break;
				case 0x80000000:
					record = new SMPPGenericNack();
					break;
				default:
					return null;
			}
		} catch (PDUException e) {
			throw new IllegalArgumentException(command.getCommandIdAsHex() + ": " + e.getMessage());
		}
		SMPPHeader header = record.getHeader();
		header.setCommandLength(command.getCommandLength());
		header.setCommandId(command.getCommandId());
		header.setCommandStatus(command.getCommandStatus());
		header.setSequenceNumber(command.getSequenceNumber());
		return record;
	}

	private static SMPPRecord decodeSubmitMultiResp(SubmitMultiResp resp) {
		SMPPSubmitMultiSMResp record = new SMPPSubmitMultiSMResp();
		if (resp.getMessageId() != null) {
			record.setMessageId(resp.getMessageId());
		}
		UnsuccessDelivery[] failed = resp.getUnsuccessSmes();
		if (failed != null) {
			UnsuccessSme[] smes = new UnsuccessSme[failed.length];
			for (int i = 0; i < failed.length; i++) {
				Address address = failed[i].getDestinationAddress();
				smes[i] = new UnsuccessSme();
				smes[i].setDestAddrTon(address.getTon());
				smes[i].setDestAddrNpi(address.getNpi());
				smes[i].setDestinationAddr(address.getAddress());
			}
			record.setUnsuccessSme(smes);
		}
		return record;
	}

	private static SMPPRecord decodeDeliverSm(DeliverSm deliver) {
		SMPPDeliverSM record = new SMPPDeliverSM();
		record.setSourceAddr(deliver.getSourceAddr());
		record.setDestinationAddr(deliver.getDestAddress());
		record.setEsmClass(deliver.getEsmClass());
		record.setShortMessage(new String(deliver.getShortMessage(), charset(deliver.getDataCoding())));
		Vector tlvs = new Vector();
		OptionalParameter[] parameters = deliver.getOptionalParameters();
		for (int i = 0; i < parameters.length; i++) {
			OptionalParameter parameter = parameters[i];
			if (parameter.tag == 0x0427) {
				tlvs.add(new TLVMessageState(((OptionalParameter.Byte) parameter).getValue()));
			} else if (parameter.tag == 0x001E) {
				tlvs.add(new TLVReceiptedMessageID(((OptionalParameter.COctetString) parameter).getValueAsString()));
			} else if (parameter.tag == 0x0423) {
				tlvs.add(new TLVNetworkErrorCode(
						MessageUtils.toHexString(((OptionalParameter.OctetString) parameter).getValue())));
			}
		}
		record.setOptionalParamList(tlvs);
		return record;
	}

	private static OptionalParameter[] optionalParameters(SMPPRecord record, byte dataCoding) {
		List tlvs = record.getOptionalParamList();
		OptionalParameter[] parameters = new OptionalParameter[tlvs.size()];
		for (int i = 0; i < parameters.length; i++) {
			TLV tlv = (TLV) tlvs.get(i);
			if (tlv instanceof TLVMessagePayload) {
				parameters[i] = new OptionalParameter.Message_payload(
						text(((TLVMessagePayload) tlv).getMessagePayload(), dataCoding));
			} else if (tlv instanceof TLVSarMsgRefNum) {
				parameters[i] = new OptionalParameter.Sar_msg_ref_num(((TLVSarMsgRefNum) tlv).getSarMsgRefNum());
			} else if (tlv instanceof TLVSarSegmentSeqNum) {
				parameters[i] = new OptionalParameter.Sar_segment_seqnum(
						((TLVSarSegmentSeqNum) tlv).getSarSegmentSeqNum());
			} else if (tlv instanceof TLVSarTotalSegments) {
				parameters[i] = new OptionalParameter.Sar_total_segments(
						((TLVSarTotalSegments) tlv).getSarTotalSegments());
			} else {
				throw new IllegalArgumentException("cannot encode TLV " + tlv.getTag());
			}
		}
		return parameters;
	}

	private static byte[] text(String text, byte dataCoding) {
		return text == null ? new byte[0] : text.getBytes(charset(dataCoding));
	}

	/**
	 * @return UCS-2 (as UTF-16BE) for data_coding 8, else ISO-8859-1
	 */
	private static Charset charset(byte dataCoding) {
		return dataCoding == 8 ? UCS2 : LATIN1;
	}
}
