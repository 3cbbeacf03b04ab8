package com.ibm.mds.sms.comm;

import java.io.Serializable;

/**
 * What a send request carries beside its text: its transaction, its segment and whether delivery
 * is to be confirmed.
 */
public class RequestInformation implements Serializable {

	private String transactionID;
	private int segmentNumber;
	private int totalNumberOfSegments;
	private boolean confirmDelivery;

	public RequestInformation(String transactionID, int segmentNumber, int totalNumberOfSegments,
			boolean confirmDelivery) {
		this.transactionID = transactionID;
		this.segmentNumber = segmentNumber;
		this.totalNumberOfSegments = totalNumberOfSegments;
		this.confirmDelivery = confirmDelivery;
	}

	public String getTransactionID() {
		return transactionID;
	}

	public int getSegmentNumber() {
		return segmentNumber;
	}

	public int getTotalNumberOfSegments() {
		return totalNumberOfSegments;
	}

	public boolean isConfirmDelivery() {
		return confirmDelivery;
	}
}
