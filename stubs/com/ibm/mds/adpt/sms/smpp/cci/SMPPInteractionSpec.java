/*
 * Stand-in for the JCA 1.5 SMPP resource adapter: the interaction spec of an execute; it carries
 * nothing, the record says what to send.
 */
package com.ibm.mds.adpt.sms.smpp.cci;

import javax.resource.cci.InteractionSpec;

public class SMPPInteractionSpec implements InteractionSpec {
}
