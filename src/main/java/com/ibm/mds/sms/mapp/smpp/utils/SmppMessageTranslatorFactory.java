package com.ibm.mds.sms.mapp.smpp.utils;

import com.ibm.mds.sms.comm.SmsMessageTranslator;

/**
 * Makes the SMPP message translator for a network's settings.
 */
public class SmppMessageTranslatorFactory {

	/**
	 * @param encoding the network's encoding; it also names the SMPP data coding
	 * @param maxMessageSize the longest message the network takes
	 * @param maxTargets the most targets one submit may carry
	 * @param confirmDelivery whether a delivery receipt is asked for
	 * @return a translator for those settings
	 */
	public static SmsMessageTranslator getMessageTranslator(String encoding, int maxMessageSize,
			int maxTargets, boolean confirmDelivery) {
		return new SmppMessageTranslator(maxTargets, maxMessageSize, confirmDelivery, encoding, encoding);
	}
}
