package com.ibm.mds.sms.mapp;

import com.ibm.mds.sms.comm.SmsAttachment;

/**
 * Names the attachment bean that dispatches a service's requests. The SMS service has one
 * attachment, the SMPP one, for every service.
 */
public class SmsAttachmentSetup {

	private static final String SMPP_ATTACHMENT_REF = "ejb/SmsSmppAttachment";

	/**
	 * @param service the service whose requests are dispatched
	 * @return the EJB reference of its attachment
	 */
	public static String getEJBRefName(String service) {
		return SMPP_ATTACHMENT_REF;
	}

	/**
	 * @param service the service whose requests are dispatched
	 * @return the type its attachment is used through
	 */
	public static Class getClassName(String service) {
		return SmsAttachment.class;
	}
}
