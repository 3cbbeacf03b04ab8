package com.ibm.mds.sms.mapp.smpp;

import static org.junit.Assert.assertEquals;

import com.ibm.mds.adpt.sms.smpp.records.SMPPSubmitMultiSMResp;
import com.ibm.mds.adpt.sms.smpp.records.SMPPSubmitSM;
import com.ibm.mds.adpt.sms.smpp.records.UnsuccessSme;
import com.ibm.mds.sms.mapp.smpp.utils.SmppMessageTranslator;
import com.ibm.mds.sms.mapp.smpp.utils.SmppMessageTranslatorFactory;

import java.net.URI;

import org.junit.Test;

import standin.Smsc;

/**
 * The submit records SmppMessageTranslator builds, as the SMSC receives them, and its rules.
 */
public class TranslatorTest extends SmsTestCase {

	/**
	 * Each character is 'a' plus its index mod 26, so text(28) is the alphabet followed by "ab".
	 */
	private static String text(int length) {
		StringBuffer text = new StringBuffer();
		while (text.length() < length) {
			text.append((char) ('a' + text.length() % 26));
		}
		return text.toString();
	}

	@Test
	public void aTextOf160CharactersToTwoTargetsGoesInOneSubmitMulti() throws Exception {
		Smsc smsc = smsc(false);
		// The row's last field, ISO_8859_1, is the coding that dataCodingNamesMapToTheirSmppValues
		// maps to 3, which is why data_coding=3 is expected below.
		deploy(settings(new String[][] { { "net1", "" + smsc.getPort(), "secret", "true", "ISO_8859_1" } }));
		request("sendSms tx1 1234 tel:+15550001,tel:+15550002 1/1 false " + text(160));
		// Exactly 160 characters still fit short_message, so sm_length is 160 and no TLV is added.
		awaitSmsc(0, "registered_delivery=1 replace_if_present=0 data_coding=3 sm_default_msg_id=0 sm_length=160 short_message=\""
				+ text(160) + "\" tlvs=[]");
	}

	@Test
	public void aTextPast254CharactersGoesInMessagePayload() throws Exception {
		deployOnOneSmsc(false);
		request("sendSms tx1 1234 tel:+15550001 1/1 false " + text(254));
		request("sendSms tx2 1234 tel:+15550002 1/1 false " + text(255));
		// The two requests sit on either side of the boundary: 254 characters stay in
		// short_message, while 255 leave short_message empty with sm_length=0 and move to
		// message_payload.
		awaitSmsc(0, "sm_length=254 short_message=\"" + text(254) + "\" tlvs=[]");
		awaitSmsc(0, "sm_length=0 short_message=\"\" tlvs=[message_payload=\"" + text(255) + "\"]");
	}

	@Test
	public void aSegmentCarriesTheSarTlvs() throws Exception {
		deployOnOneSmsc(false);
		request("sendSms tx1 1234 tel:+15550001 2/3 false part two");
		// The 2/3 in the request becomes segment 2 of 3 total.
		awaitSmsc(0, "short_message=\"part two\" tlvs=[sar_msg_ref_num=2 sar_segment_seqnum=2 sar_total_segments=3]");
	}

	@Test
	public void moreThan127TargetsOrSegmentsFitTheirOctets() throws Exception {
		deployOnOneSmsc(false);
		String targets = "tel:+15551000";
		// Adds 129 more targets, 130 in all, from +15551000 to +15551129. Both 130 targets and 200
		// segments exceed 127, the largest signed byte.
		for (int i = 1; i < 130; i++) {
			targets += ",tel:+1555" + (1000 + i);
		}
		request("sendSms tx1 1234 " + targets + " 200/200 false Hi");
		// Seeing the 130th target at the SMSC shows the list was not cut at 127.
		awaitSmsc(0, "dest=tel:+15551129 esm_class=");
		awaitSmsc(0, "tlvs=[sar_msg_ref_num=2 sar_segment_seqnum=200 sar_total_segments=200]");
	}

	@Test
	public void dataCodingNamesMapToTheirSmppValues() throws Exception {
		// Lowercase us_ascii expects 0 where US_ASCII gives 1, so the name lookup is
		// case-sensitive.
		String[][] codings = { { "US_ASCII", "1" }, { "8_bit_binary_GSM_23_038", "2" }, { "ISO_8859_1", "3" },
				{ "JIS_X_0208_1990", "5" }, { "ISO_8859_5", "6" }, { "ISO_8859_8", "7" }, { "UCS2_GSM_23_038", "8" },
				{ "ISO_2022_JP", "10" }, { "X_0212_1990", "13" }, { "K_SC_5601", "14" }, { "us_ascii", "0" } };
		for (int i = 0; i < codings.length; i++) {
			SmppMessageTranslator translator = (SmppMessageTranslator) SmppMessageTranslatorFactory
					.getMessageTranslator(codings[i][0], 160, 10, false);
			SMPPSubmitSM record = (SMPPSubmitSM) translator.getSendRecord(new URI[] { new URI("tel:+1555") }, "1234",
					"Hi", 1, 1, 5);
			// The coding name is the assertion message, so a failure names its row.
			assertEquals(codings[i][0], codings[i][1], String.valueOf(record.getDataCoding()));
		}
	}

	@Test
	public void theResponseRecordsAreEmptyButForTheUnsuccessfulSource() throws Exception {
		SmppMessageTranslator translator = (SmppMessageTranslator) SmppMessageTranslatorFactory
				.getMessageTranslator("ISO_8859_1", 160, 10, false);
		// Asked with source 1234, the response lists exactly one unsuccessful SME.
		UnsuccessSme[] smes = ((SMPPSubmitMultiSMResp) translator.getTargetMultiResponseRecord("1234")).getUnsuccessSme();
		assertEquals(1, smes.length);
		// Joining address, TON and NPI with '|' checks all three in one assertion.
		assertEquals("1234|1|1", smes[0].getDestinationAddr() + "|" + smes[0].getDestAddrTon() + "|"
				+ smes[0].getDestAddrNpi());
	}
}
