package com.ibm.mds.sms.mapp.jca;

import com.ibm.mds.comm.UtilityObject;

/**
 * Base of the SMS service's beans that reach a network through a JCA resource adapter.
 */
public abstract class SmsAttachmentJca extends UtilityObject {
}
