package com.ibm.mds.sms.comm;

/**
 * A message of the SMS service, as a message translator gives it from a protocol record.
 */
public class Message {
}
