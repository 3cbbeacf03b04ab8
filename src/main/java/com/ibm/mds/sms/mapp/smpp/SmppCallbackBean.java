/*
 * Receives SMPP records delivered to this message-driven bean as a JMS object property and answers
 * or records them by command id. Delivery receipts, read acknowledgements and mobile-originated
 * messages arrive as deliver_sm; they update send or receive data through the SmsDataAccess bean,
 * and each one handled is answered with a deliver_sm_resp carrying the same sequence number.
 * Submit and submit-multi responses store the network message id and a status against the sequence
 * number used as the assignment id. Enquire links are answered through the SmppSessionManager
 * bean, and unknown commands get a generic_nack. Both remote beans are looked up lazily and cached
 * in fields, and all handling of one message runs under the instance's lock.
 */
package com.ibm.mds.sms.mapp.smpp;

import com.ibm.mds.adpt.sms.smpp.records.SMPPDeliverSM;
import com.ibm.mds.adpt.sms.smpp.records.SMPPDeliverSMResp;
import com.ibm.mds.adpt.sms.smpp.records.SMPPEnquireLink;
import com.ibm.mds.adpt.sms.smpp.records.SMPPEnquireLinkResp;
import com.ibm.mds.adpt.sms.smpp.records.SMPPGenericNack;
import com.ibm.mds.adpt.sms.smpp.records.SMPPHeader;
import com.ibm.mds.adpt.sms.smpp.records.SMPPRecord;
import com.ibm.mds.adpt.sms.smpp.records.SMPPSubmitMultiSMResp;
import com.ibm.mds.adpt.sms.smpp.records.SMPPSubmitSMResp;
import com.ibm.mds.adpt.sms.smpp.records.TLV;
import com.ibm.mds.adpt.sms.smpp.records.UnsuccessSme;
import com.ibm.mds.adpt.sms.smpp.records.tlv.TLVMessageState;
import com.ibm.mds.adpt.sms.smpp.records.tlv.TLVNetworkErrorCode;
import com.ibm.mds.adpt.sms.smpp.records.tlv.TLVReceiptedMessageID;
import com.ibm.mds.sms.mapp.SmsDataAccess;
import com.ibm.mds.sms.mapp.SmsDataAccessHome;
import com.ibm.mds.sms.mapp.exception.ConnectorException;
import com.ibm.mds.sms.utils.MessageUtils;

import java.math.BigInteger;
import java.rmi.RemoteException;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import javax.ejb.MessageDrivenContext;
import javax.jms.JMSException;
import javax.jms.Message;

public class SmppCallbackBean extends com.ibm.mds.comm.UtilityObject implements javax.ejb.MessageDrivenBean, javax.jms.MessageListener {
  static final String CLASS_NAME = SmppCallbackBean.class.getName();

  /**
   * Container context handed in by setMessageDrivenContext and only returned by the getter.
   */
  private javax.ejb.MessageDrivenContext fMessageDrivenCtx;
  /**
   * Cached remote session manager, created on first use by getSmppSessionManager and used for
   * every PDU this bean sends back to the network.
   */
  SmppSessionManager sessionManager = null;
  /**
   * Cached data access bean, filled in ejbCreate or on first use by getSmsDataAccess; it stays
   * null while lookups fail, so the next call tries again.
   */
  SmsDataAccess dataAccess = null;
  /**
   * Monitor for onMessage, so one bean instance handles one record at a time; lock2 is taken
   * inside it while a delivery receipt's network id is converted and applied.
   */
  private Object lock = new Object();
  private Object lock2 = new Object();

  protected static final String ENCODING_ASCII = "ASCII";

  public MessageDrivenContext getMessageDrivenContext ( ) {

    return fMessageDrivenCtx;
  }

  public void setMessageDrivenContext(javax.ejb.MessageDrivenContext ctx) {
    fMessageDrivenCtx = ctx;
  }

  /**
   * Looks up and creates the data access bean once per instance; any failure is only traced and
   * printed, leaving dataAccess null so getSmsDataAccess retries later.
   */
  public void ejbCreate() {
    final String method = "ejbCreate";
    entering(method);

    if (dataAccess == null) {
      trace(method, "dataAccess was NULL");
      try {
        // Resolves the home through the ejb/SmsDataAccess reference; a null home makes the create
        // call below throw, which the catch turns into a trace.
        SmsDataAccessHome home = (SmsDataAccessHome) com.ibm.soa.common.RuntimeFactory.getEJBHomeByReference(
            "ejb/SmsDataAccess", SmsDataAccessHome.class);

        if (home == null) {
          trace(method, "DataAccess home was NULL afterthe factory lookup");
        }
        dataAccess = home.create();
      } catch (Exception e) {
        trace(method, "The DataAccessHome.create threw an Exception... here is the info==[" + e.getLocalizedMessage() + "]");
        e.printStackTrace();
      }
    } // end dataAccess == null

    exiting(method);
  }

  /**
   * This method listens and handles messages received from the network regarding network events.
   * 
   * @param aMessage
   */

  public void onMessage(Message aMessage) {
    final String method = CLASS_NAME + ".onMessage";
    entering(method);

    // Everything below, parsing and the reply sent over the network, runs while holding lock, so
    // replies from this instance go out in the order records arrived.
    synchronized (lock) {
      SMPPRecord responseRecord = null;
      try {
        // The record travels as an object property rather than in the message body, so the JMS
        // payload itself is not read.
        responseRecord = (SMPPRecord) aMessage.getObjectProperty("PROPERTY_MESSAGE_BODY");
      } catch (JMSException e) {
        trace(method, "There was no object property named PROPERTY_MESSAGE_BODY in the Message.");
      }
      // A record with no header cannot be dispatched, so the method returns without answering.
      SMPPHeader header = responseRecord.getHeader();
      if (header == null) {
        // If there is no header this record is bad
        return;
      }

      // Response command ids have the top bit set: 0x80000000 | 0x4 is 0x80000004, which as a Java
      // int is negative, so those cases match negative values.
      int commandId = header.getCommandId();

      switch (commandId) {
        case 5:
          trace(method, "received a DELIVER_SM message on the Receive MDB.");
          processDeliverSM((SMPPDeliverSM) responseRecord);
          break;
        case 21:
          trace(method, "received an Enquire Link on the Receive MDB. Sending the Response...");
          processEnquireLink((SMPPEnquireLink) responseRecord);
          break;
        // An alert notification gets a generic_nack built with the default header of a new
        // SMPPGenericNack, without echoing the incoming sequence number.
        case 258:
          trace(method, "received a Alert Notification Message on the Receive MDB.");
          sendGenericNack();
          break;
        case 0x80000000 | 0x4:
          trace(method, "received a Submit Response on the Receive MDB.");
          processResponseSubmitSMResp((SMPPSubmitSMResp) responseRecord);
          break;
        // Both responses are accepted silently, with no data update and no reply.
        case 0x80000000 | 0x6:
        case 0x80000000 | 0x9:
          // nothing to do for these responses
          break;
        case 0x80000000 | 0x21:
          trace(method, "received a Submit Multi Response on the Receive MDB.");
          processResponseSubmitMultiSMResp((SMPPSubmitMultiSMResp) responseRecord);
          break;
        case 0x80000000 | 0x15:
          processResponseEnquireLinkResp((SMPPEnquireLinkResp) responseRecord);
          break;
        // Anything else, generic_nack included, is answered with a generic_nack.
        default:
          trace(method, "Received GenericNack..... ");
          sendGenericNack(responseRecord);
          break;
      }
    }
  }

  public void ejbRemove() {
  }

  /**
   * Gets the message's sequence number or AssignmentID.
   * 
   * @param message
   *          The message to parse
   * @return Sequence Number / AssignmentID
   */
  private int getRecordSequenceNumber(SMPPRecord message) {
    final String method = "getRecordSequenceNumber";
    entering(method);
    SMPPHeader header = message.getHeader();

    trace(method, "COMMAND SEQUENCE NUMBER =" + header.getSequenceNumber());
    exiting(method);

    // Callers treat this sequence number as the assignment id of the stored message, so the value
    // written when submitting is what links a response back to its row.
    return header.getSequenceNumber();
  }

  /**
   * Gets the message's Command Status from the header.
   * 
   * @param message
   *          The message to get the status from
   * @return Status of the command
   */

  private int getRecordCommandStatus(SMPPRecord message) {
    final String method = "getRecordCommandStatus";
    entering(method);
    SMPPHeader header = message.getHeader();

    trace(method, "COMMAND STATUS =" + header.getCommandStatus());
    exiting(method);

    return header.getCommandStatus();
  }

  /**
   * Processes a response for a submitMulti request
   * 
   * @param response
   *          The response to the submit Multi
   */

  private void processResponseSubmitMultiSMResp(SMPPSubmitMultiSMResp response) {
    // Unlike the single submit path, the network id is stored before the status is checked, so a
    // failed submit_multi still records the message id it returned.
    final String method = "processResponseSubmitMultiSMResp";
    entering(method);
    int commandStatus = getRecordCommandStatus(response);
    int assignmentID = getRecordSequenceNumber(response);
    // The mask keeps the count in 0..255; a raw byte of -56, for example, becomes 200.
    int no_unsuccess = response.getNoUnsuccess() & 0xFF;
    String networkID = response.getMessageId().trim();
    trace(method, "The SubmitSMMulti response MessageID=[" + networkID + "]");
    trace(method, "About to call updateNetworkID with elementID=[SMPP_ELEMENT_ID], aid=[" + assignmentID + "], and nid=[" + networkID + "]");
    updateNetworkID("SMPP_ELEMENT_ID", assignmentID, networkID);

    // On success the whole assignment is set to 3 first, and then each listed unsuccessful target
    // is set to 1 by network id and address, so failures override the bulk status for those
    // targets only.
    if (commandStatus == 0) {
      // the SUBMIT MULTI was successful.
      trace(method, "The MULTI-TARGET message was SUCCESSFULLY processed by the MC");
      // Now update the status of the message
      updateMessageStatus("SMPP_ELEMENT_ID", assignmentID, 3);
      trace(method, "There were no_unsuccess=[" + no_unsuccess + "] records that failed the SubmitSMMulti request with AID=[" + assignmentID + "]");
      // Successful, but do we have some unsuccessful targets in the
      // response?
      if (no_unsuccess > 0) {
        // The loop walks the returned array, not no_unsuccess, so the array length decides how
        // many targets are updated.
        UnsuccessSme[] sme = response.getUnsuccessSme();
        for (int z = 0; z < sme.length; z++) {
          UnsuccessSme sm = sme[z];
          trace(method, "Calling updateStatusNDoNotify for target=[" + sm.getDestinationAddr() + "] and AID=[" + assignmentID + "]");
          this.updateStatusNDoNotify(networkID, sm.getDestinationAddr(), 1, 1);
        }
      }
    } else {
      // NOT SUCCESS... the MULTI_SUBMIT failed!
      trace(method, "The MULTI-TARGET message FAILED processing for reason=[" + commandStatus + "]");
      if (no_unsuccess > 0) {
        trace(method, "There were no_unsuccess=[" + no_unsuccess + "] records that failed the SubmitSMMulti request with AID=[" + assignmentID + "]");
        UnsuccessSme[] sme = response.getUnsuccessSme();
        for (int z = 0; z < sme.length; z++) {
          UnsuccessSme sm = sme[z];
          trace(method, "Calling updateStatusNDoNotify for target=[" + sm.getDestinationAddr() + "] and NID=[" + networkID + "]");
          this.updateStatusNDoNotify(networkID, sm.getDestinationAddr(), 1, 1);
        }
      } else {
        trace(method, "The response record indicated that the message failed but there are no unsuccess TLV's in the response.");
      }
    }
    exiting(method);

  }

  /**
   * Handles a single submit response: on status 0 it stores the network id and marks the
   * assignment 3 (delivered to network); otherwise it marks it 1 (delivery impossible) and stores
   * no network id.
   */
  private void processResponseSubmitSMResp(SMPPSubmitSMResp response) {
    final String method = "processResponseSubmitSMResp";
    entering(method);

    int commandStatus = getRecordCommandStatus(response);
    int assignmentID = getRecordSequenceNumber(response);
    String msgId = response.getMessageId().trim();
    trace(method, "The SubmitSM response MessageID=[" + msgId + "]");
    if (commandStatus == 0) {
      // the SUBMIT was successful.
      trace(method, "The SINGLE-TARGET message was SUCCESSFULLY processed by the MC");
      // Need to call UPDATE of the status and NID
      trace(method, "About to call updateNetworkID with elementID=[SMPP_ELEMENT_ID], aid=[" + assignmentID + "], and nid=[" + msgId + "]");
      updateNetworkID("SMPP_ELEMENT_ID", assignmentID, msgId);
      trace(method, "Updating status for aid=[" + assignmentID + "] to status=[DeliveredToNetwork]");
      updateMessageStatus("SMPP_ELEMENT_ID", assignmentID, 3);
    } else {
      trace(method, "The SINGLE-TARGET message FAILED processing for reason=[" + commandStatus + "]");
      trace(method, "Updating status for aid=[" + assignmentID + "] to status=[DeliveryImpossible]");
      updateMessageStatus("SMPP_ELEMENT_ID", assignmentID, 1);
    }

    exiting(method);
  }

  /**
   * Answers an enquire link with a response carrying the same sequence number; send failures raise
   * a fault alarm and are not retried.
   */
  private void processEnquireLink(SMPPEnquireLink rec) {
    final String method = "processEnquireLink";
    entering(method);

    int seqNum = getRecordSequenceNumber(rec);
    try {
      getSmppSessionManager().sendEnquireLinkResponse(seqNum);
    } catch (ConnectorException ce) {
      error(method, "Failed to send the message with aid=[" + seqNum + "]");
      faultAlarm("SOAM1657", "SMS_SMPP_SERVICE", CLASS_NAME, String.valueOf(seqNum));
      trace(method, "Caught a Connector Exception here " + ce.getMessage());
    } catch (RemoteException e) {
      error(method, "Failed multiple attempts to connect to the server.");
      faultAlarm("SOAM1655", "SMS_SMPP_SERVICE", CLASS_NAME, String.valueOf(seqNum));
      trace(method, "Caught a REMOTE Exception here " + e.getMessage());
    } finally {
      exiting(method);
    }
    exiting(method);
  }

  /**
   * The enquire link response is only traced; no state depends on it.
   */
  private void processResponseEnquireLinkResp(SMPPEnquireLinkResp message) {
    final String method = "processResponseEnquireLinkResp";
    entering(method);

    int cmdStatus = getRecordCommandStatus(message);
    int seqNum = getRecordSequenceNumber(message);
    trace(method, "Received an EnquireLinkResponse for SequenceNumber=[" + seqNum + "] with Status=[" + cmdStatus + "]");

    exiting(method);

  }

  /**
   * Sorts the deliver_sm by esm_class bits: bit 2 is a delivery receipt, bit 3 a read
   * acknowledgement, and none of bits 2 to 5 a mobile-originated message; bit 2 is checked first.
   * A record with only bit 4 or 5 set updates nothing but is still answered. Each path falls
   * through to the deliver_sm_resp at the end.
   */
  private void processDeliverSM(SMPPDeliverSM deliverSM) {
    final String method = "processDeliverSM";
    entering(method);
    // Cleared only when a receipt's id is not a decimal number; it switches the reply's command
    // status to 12.
    boolean valid = true;
    // Kept so the deliver_sm_resp can echo the sequence number the network sent.
    int assignmentID = deliverSM.getHeader().getSequenceNumber();
    trace(method, "aid=[" + assignmentID + "]");
    String sourceAddress = deliverSM.getSourceAddr().trim();
    trace(method, "sourceAddress=[" + sourceAddress + "]");
    String destinationAddress = deliverSM.getDestinationAddr().trim();
    trace(method, "destinationAddress=[" + destinationAddress + "]");
    // A one-byte array gives a signed BigInteger, but testBit reads the two's complement bits, so
    // bits 2 to 5 match the raw byte; 0x04 tests as a receipt, 0x08 as an acknowledgement, 0x00 as
    // a plain message.
    BigInteger esmClass = new BigInteger(new byte[] {deliverSM.getEsmClass()});
    trace(method, "esmClass=[" + esmClass.toString() + "]");
    String shortMessage = deliverSM.getShortMessage();

    // esmClass.bit(2) => this is a delivery receipt
    if (esmClass.testBit(2) == true) {
      trace(method, "esmClass bit2=[1]");
      trace(method, "this is a delivery receipt.  Update the SMSSENDDATA table");
      List optiParams = deliverSM.getOptionalParamList();
      // Receipts carrying TLVs use them; only when the list is empty is the short_message text
      // parsed.
      if (optiParams.size() > 0) {
        // should assume the TLV will either reference the receipted message
        // ID
        // tag and/or the message state tag
        // should check ALL tlv's
        Iterator tlv = optiParams.iterator();
        TLV type = null;
        // The message_state TLV is read first, wherever it stands in the list. If it is missing,
        // state is 0 and the receipt falls to status 1.
        int state = 0;
        for (int t = 0; t < optiParams.size(); t++) {
          if (((TLV) optiParams.get(t)).getTag() == 1063) {
            state = ((TLVMessageState) optiParams.get(t)).getMessageState() & 0xFF;
          }
        }
        while (tlv.hasNext()) {
          type = (TLV) tlv.next();
          if (type.getTag() == 1063) {
            TLVMessageState msgState = (TLVMessageState) type;
            state = msgState.getMessageState() & 0xFF;
            trace(method, "state of message==[" + state + "]");
          } else if (type.getTag() == 30) {
            // Handle the receipted message id
            trace(method, "Got a RECEIPTED MESSAGE TLV.");
            // The state then picks the notify status: 1 gives 3, 2 or 6 give 0, 9 gives 2, and any
            // other value, including the 0 left when no message_state TLV exists, gives 1. The
            // update is keyed on the receipted id and the sender address.
            TLVReceiptedMessageID receiptedMessageID = (TLVReceiptedMessageID) type;
            String NetID = receiptedMessageID.getReceiptedMessageID();
            trace(method, "Receipted Message ID=[" + NetID + "]");
            trace(method, "Updating status and doing Notification for TLV Receipted Message ID=[" + NetID + "] to status=[DeliveredToTerminal]");
            // do the following based on the state machine
            if (state == 1) {
              trace(method, "Updating status for nid=[" + NetID + "] to status=[DeliveredToNetwork]");
              this.updateStatusNDoNotify(NetID, sourceAddress, 3, 3);
            } else if (state == 2 || state == 6) {
              trace(method, "Updating status for nid=[" + NetID + "] to status=[DeliveredToTerminal]");
              this.updateStatusNDoNotify(NetID, sourceAddress, 0, 0);
            } else if (state == 9) {
              trace(method, "Updating status for nid=[" + NetID + "] to status=[DeliveryNotificationNotSupported]");
              this.updateStatusNDoNotify(NetID, sourceAddress, 2, 2);
            } else {
              // update status to DELIVERY_IMPOSSIBLE
              trace(method, "Updating status for aid=[" + NetID + "] to status=[DeliveryImpossible]");
              this.updateStatusNDoNotify(NetID, sourceAddress, 1, 1);
            }
          } else if (type.getTag() == 1059) {
            // The network error code is traced but does not affect any status update.
            trace(method, "Got a network Error Code TLV.");
            TLVNetworkErrorCode errorCodeTLV = (TLVNetworkErrorCode) type;
            String errorCode = errorCodeTLV.getErrorCode();
            trace(method, "errorCode=[" + errorCode + "]");
          }
        } // end of while(tlv.hasNext()==true)
      } // end optParams.size() > 0
      else if (shortMessage != null) {
        // There was no TLV data so we must check the short_message for the parms we need
        trace(method, "parsing the deliverSM short_message field for status and AID...");
        // Receipt text is expected as whitespace-separated tokens, e.g. "id:123 ... stat:DELIVRD",
        // which gives "DELIVRD" here and "123" for the id below.
        String dlr_stat = getValueFromDeliveryReceipt("stat:", shortMessage);
        trace(method, "status of the message==[" + dlr_stat + "]");
        String networkID = getValueFromDeliveryReceipt("id:", shortMessage);
        trace(method, "DECIMAL version of the NID==[" + networkID + "]");
        // If either token is missing nothing is updated, but the message is still answered with a
        // normal status.
        if (dlr_stat != null && networkID != null) {
          // do late notification process
          String NID = null;
          try {
            synchronized (lock2) {
              NID = networkID;
              // Ids starting with "Smsc" are used verbatim; all others are read as decimal and
              // turned into hex text to match the stored network id.
              if (!networkID.startsWith("Smsc")) {
                // Non-digits throw NumberFormatException, caught below to mark the reply invalid.
                BigInteger tmpNID = new BigInteger(networkID);
                NID = MessageUtils.toHexString(tmpNID.toByteArray());
                trace(method, "About to remove the leading 0's from NID==[" + NID + "]");
                // BigInteger.toByteArray adds a zero sign byte when the top bit is set, e.g. 200
                // becomes the bytes 0x00 0xC8, so the hex text can start with zeros; this loop
                // counts the leading '0' characters and the substring drops them.
                int start = 0;
                StringBuffer zero = new StringBuffer(NID);
                for (int nchar = 0; nchar < zero.length(); nchar++) {
                  if (zero.charAt(nchar) == '0') {
                    start++;
                    continue;
                  }
                  break;
                }
                NID = NID.substring(start, NID.length());
              } // end !networkID.startsWith("Smsc")
              trace(method, "HEX version of the NID==[" + NID + "]");
              // Both the word and numeric forms are accepted: DELIVRD/1 and ACCEPTD/3 pass status
              // 0, while UNDELIV/2, REJECTD/4 and any other value pass 1.
              if (dlr_stat.equals("DELIVRD") || dlr_stat.equals("1")) {
                // update status for the assignmentID
                trace(method, "Updating status for aid=[" + NID + "] to status=[DeliveredToTerminal]");
                this.updateStatusNDoNotify(NID, sourceAddress, 0, 0);
              } else if (dlr_stat.equals("UNDELIV") || dlr_stat.equals("2")) {
                // update status to DELIVERY_IMPOSSIBLE
                trace(method, "Updating status for aid=[" + NID + "] to status=[DeliveryImpossible]");
                this.updateStatusNDoNotify(NID, sourceAddress, 1, 1);
              } else if (dlr_stat.equals("ACCEPTD") || dlr_stat.equals("3")) {
                trace(method, "Updating status for aid=[" + NID + "] to status=[DeliveredToNetwork]");
                this.updateStatusNDoNotify(NID, sourceAddress, 0, 0);
              } else if (dlr_stat.equals("REJECTD") || dlr_stat.equals("4")) {
                // update status to DELIVERY_IMPOSSIBLE
                trace(method, "Updating status for aid=[" + NID + "] to status=[DeliveryNotificationNotSupported]");
                this.updateStatusNDoNotify(NID, sourceAddress, 1, 1);
              } else {
                // update to uncertain
                trace(method, "Updating status for aid=[" + NID + "] to status=[DeliveryUncertain]");
                this.updateStatusNDoNotify(NID, sourceAddress, 1, 1);
              }
            }
          } catch (IndexOutOfBoundsException aioob) {
            // do nothing...
          } catch (NumberFormatException nfe) {
            // the NID is not a number, so the response reports an invalid message id
            valid = false;
          }
        } else {
          trace(method, "Message status could not be determined from the receipt.  Most likely cause was that the receipt was malformed.");
        }
      }
    } // end of esmClass.testBit(2) == true
    else if (esmClass.testBit(3) == true) {
      // A read acknowledgement passes status 0 for both values, keyed on the element id constant
      // and the sender address.
      trace(method, "esmClass bit3=[1]");
      trace(method, "this is a read acknowledgement which means We must have requested a delivery confirmation in the original message");
      // set status based on this ack
      this.updateStatusNDoNotify("SMPP_ELEMENT_ID", sourceAddress, 0, 0);

    } // end of esmClass.testBit(3) == true
    else if (esmClass.testBit(2) != true && esmClass.testBit(3) != true && esmClass.testBit(4) != true && esmClass.testBit(5) != true) {
      // A plain mobile-originated message is stored as received text with its sender and
      // destination, and notification is left to the data access bean.
      trace(method, "esmClass bit2=[0], bit3=[0], bit4=[0], bit5=[0]");
      trace(method, "this is a normal MO message. Need to update the SMSRECEIEVE table");

      // need to wire this information to the SMSRECEIVE and do Notification

      this.createReceiveNdoNotify(shortMessage, destinationAddress, sourceAddress);

    }

    // Send DELIVER_SM_RESP
    SMPPDeliverSMResp rsp = new SMPPDeliverSMResp();
    // The header of a new response is reused and only its sequence number, and possibly its
    // status, are changed before being set back.
    SMPPHeader header = rsp.getHeader();
    header.setSequenceNumber(assignmentID);
    if (!valid) {
      // Status 12 is sent only for the non-numeric receipt id case; otherwise the default header
      // status stays.
      header.setCommandStatus(12);
    }
    rsp.setHeader(header);
    try {
      // A failed send raises a fault alarm with the assignment id and is not retried; the data
      // updates above are already done.
      getSmppSessionManager().sendMessageToNetwork(rsp);
    } catch (ConnectorException ce) {
      error(method, "Failed to send the message with aid=[" + assignmentID + "]");
      faultAlarm("SOAM1658", "SMS_SMPP_SERVICE", CLASS_NAME, String.valueOf(assignmentID));
      trace(method, "Caught a Connector Exception here " + ce.getMessage());
    } catch (RemoteException e) {
      error(method, "Failed multiple attempts to connect to the server.");
      faultAlarm("SOAM1655", "SMS_SMPP_SERVICE", CLASS_NAME, String.valueOf(assignmentID));
      trace(method, "Caught a REMOTE Exception here " + e.getMessage());
    } finally {
      exiting(method);
    }

    exiting(method);
  }

  /**
   * Sends a bare generic_nack whose header is left as the new PDU sets it; errors are traced and
   * alarmed, not thrown.
   */
  private void sendGenericNack() {
    final String method = "sendGenericNack";
    entering(method);

    SMPPGenericNack pdu = new SMPPGenericNack();
    try {
      getSmppSessionManager().sendMessageToNetwork(pdu);
    } catch (ConnectorException ce) {
      error(method, "Failed to Generic Non-Acknowledge");
      faultAlarm("SOAM1659", "SMS_SMPP_SERVICE", CLASS_NAME, "ConnectorException");
      trace(method, "Caught a Connector Exception here " + ce.getMessage());
    } catch (RemoteException e) {
      error(method, "Failed multiple attempts to connect to the server.");
      faultAlarm("SOAM1659", "SMS_SMPP_SERVICE", CLASS_NAME, "RemoteException");
      trace(method, "Caught a REMOTE Exception here " + e.getMessage());
    } finally {
      exiting(method);
    }

    exiting(method);
  }

  /**
   * Verify that the interface to the db has been created
   */
  private SmsDataAccess getSmsDataAccess() {
    // Same lookup as ejbCreate; a failure is traced and null is returned, so the next call retries
    // the lookup.
    final String method = "getSmsDataAccess";
    trace(method, "Class: " + CLASS_NAME + "'s " + method + " method");
    if (dataAccess == null) {
      try {
        SmsDataAccessHome home = (SmsDataAccessHome) com.ibm.soa.common.RuntimeFactory.getEJBHomeByReference(
            "ejb/SmsDataAccess", SmsDataAccessHome.class);

        dataAccess = home.create();
      } catch (Exception e) {
        // failure to create the Data access home is extremely bad!!!
        trace(method, "The create of SmsDataAccess failed. Should not happen.");
      }
    }
    // Callers use the result directly, so a null here surfaces in their remote calls.
    return dataAccess;
  }

  /**
   * Verify that the SmppSessionManager interface has been created
   */
  private SmppSessionManager getSmppSessionManager() {
    // Creates the session manager through the ejb/SessionMgr reference on first call and caches
    // it; a failed lookup leaves the field null so a later call retries.
    final String method = "getSmppSessionManager";
    trace(method, "Class: " + CLASS_NAME + "'s " + method + " method");
    entering(method);
    if (sessionManager == null) {
      trace(method, "NEW REF==[ejb/SessionMgr]===> sessionManager was NULL");
      try {
        SmppSessionManagerHome home = (SmppSessionManagerHome) com.ibm.soa.common.RuntimeFactory.getEJBHomeByReference(
            "ejb/SessionMgr", SmppSessionManagerHome.class);

        // A null home is only traced; the create call then throws, and the catch below handles it.
        if (home == null) {
          trace(method, "home was NULL");
        }
        sessionManager = home.create();
      } catch (Exception e) {
        trace(method, "The create threw an Exception... here is the info==[" + e.getLocalizedMessage() + "]");
        e.printStackTrace();
      }
    }
    return sessionManager;
  }

  /**
   * Writes a status code for an assignment through the data access bean; only codes 0 to 4 are
   * written, others are traced and dropped, and remote errors are traced, not thrown.
   */
  private void updateMessageStatus(String elementID, int assignmentID, int deliveredStatus) {
    final String method = "updateMessageStatus";
    entering(method);
    trace(method, "Updating DB for ... assignmentID: " + assignmentID + " deliveredStatus: " + deliveredStatus);

    try {
      switch (deliveredStatus) {
        case 0:
          getSmsDataAccess().updateStatus(elementID, assignmentID, 0);
          break;
        case 1:
          getSmsDataAccess().updateStatus(elementID, assignmentID, 1);
          break;
        case 2:
          getSmsDataAccess().updateStatus(elementID, assignmentID, 2);
          break;
        case 3:
          getSmsDataAccess().updateStatus(elementID, assignmentID, 3);
          break;
        case 4:
          getSmsDataAccess().updateStatus(elementID, assignmentID, 4);
          break;
        default:
          trace(method, "Could not update message status since the status requested is not supported");
          break;
      }
    } catch (RemoteException e) {
      trace(method, "The Data Access Layer threw an unexpected exception.");
    }
    exiting(method);
  }
  
  /**
   * Stores the network id against the element and assignment id; remote failures are traced and
   * the caller continues.
   */
  private void updateNetworkID(String elementID, int assignmentID, String networkID) {
    final String method = "updateNetworkID";
    entering(method);
    trace(method, "Updating DB for ... assignmentID: " + assignmentID + " networkID: " + networkID);

    try {
      getSmsDataAccess().updateNetworkID(elementID, assignmentID, networkID);
    } catch (RemoteException e) {
      trace(method, "The Data Access Layer threw an unexpected exception.");
    }
    exiting(method);
  }
 
  /**
   * Applies the new and final status to the row matched by network id and target address, with
   * notification done by the data access bean; the modified row count, 0 after a remote error, is
   * only traced.
   */
  private void updateStatusNDoNotify(String networkID, String target, int newStatus, int finalStatus) {
    final String method = "updateStatusNDoNotify";
    entering(method);
    trace(method, "Updating DB for ... networkID: " + networkID + " target: " + target);
    
    int rowsModified = 0;
    try {
      rowsModified = getSmsDataAccess().updateStatusNdoNotify(networkID, target, newStatus, finalStatus);
    } catch (RemoteException e) {
      trace(method, "The Data Access Layer threw an unexpected exception.");
    }
    trace(method, "Rows Modified==[" + rowsModified + "]");
    exiting(method);
  }
  
  private void createReceiveNdoNotify(String message, String destination, String sender) {
    final String method = "createReceiveNdoNotify";
    entering(method);
    trace(method, "Check for notifications on destination=[" + destination + "] message=[" + message + "] sender=[" + sender + "]");
    
    int rowsModified = 0;
    try {
      // Creates the receive record and triggers notification in one remote call; the returned row
      // count is only traced.
      rowsModified = getSmsDataAccess().createReceiveNdoNotify(message, destination, sender);
    } catch (RemoteException e) {
      trace(method, "The Data Access Layer threw an unexpected exception.");
    }
    trace(method, "Rows Modified==[" + rowsModified + "]");
    exiting(method);
  }
  
  /**
   * 
   * @param value
   * @param message
   * @return the substring of the message after the value, or null if no token starts with the value
   */
  private String getValueFromDeliveryReceipt(String value, String message) {
    final String method = "getValueFromDeliveryReceipt";
    entering(method);
    trace(method, "looking for value==[" + value + "]");
    trace(method, "in the message==[" + message + "]");
    String result = null;
    // StringTokenizer splits on whitespace, so a value containing spaces is cut at the first
    // space.
    StringTokenizer tokens = new StringTokenizer(message);
    while (tokens.hasMoreTokens()) {
      String token = tokens.nextToken();
      trace(method, "Does token==[" + token + "] start with [" + value + "]?");
      // Only the start of each token is matched, so "id:" does not match a token such as
      // "sub:001"; the first matching token wins because of the break below.
      if (token.startsWith(value)) {
        try {
          // A token equal to the prefix yields an empty, non-null result, which the caller treats
          // as found.
          result = token.substring(value.length(), token.length());
          trace(method, "result of the substring ==[" + result + "]");
        } catch (IndexOutOfBoundsException aiobe) {
          trace(method, "Could not perform substring on token[" + token + "] with beginIndex[" + value.length() + " and endIndex[" + token.length() + "]");
          continue;
        }
        break;
      }
    }
    if (null == result) {
      trace(method, "The value=[" + value + "] cannot be found in the message=[" + message + "]");
    }
    exiting(method);
    return result;
  }

  /**
   * Answers an unexpected record with a generic_nack of command status 3 that echoes the record's
   * sequence number, so the peer can match it; send failures raise a fault alarm.
   */
  private void sendGenericNack(SMPPRecord gNAck) {
    final String method = "sendGenericNack";
    entering(method);

    int seqNum = gNAck.getHeader().getSequenceNumber();
    trace(method, "Received GenericNack..Sequence Number:: " + seqNum);
    SMPPGenericNack pdu = new SMPPGenericNack();
    SMPPHeader header = pdu.getHeader();
    // The status and sequence number are set on the new PDU's own header before it is set back and
    // sent.
    header.setCommandStatus(3);
    header.setSequenceNumber(seqNum);
    pdu.setHeader(header);

    try {
      getSmppSessionManager().sendMessageToNetwork(pdu);
    } catch (ConnectorException ce) {
      error(method, "Failed to Generic Non-Acknowledge");
      faultAlarm("SOAM1659", "SMS_SMPP_SERVICE", CLASS_NAME, "ConnectorException");
      trace(method, "Caught a Connector Exception here " + ce.getMessage());
    } catch (RemoteException e) {
      error(method, "Failed multiple attempts to connect to the server.");
      faultAlarm("SOAM1659", "SMS_SMPP_SERVICE", CLASS_NAME, "RemoteException");
      trace(method, "Caught a REMOTE Exception here " + e.getMessage());
    } finally {
      exiting(method);
    }

    exiting(method);
  }

}
