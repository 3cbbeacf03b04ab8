/*
 * Stand-in for the platform's request context: who made the request.
 */
package com.ibm.mds.comm.sp;

import java.io.Serializable;

public class MdsContext implements Serializable {

	private final String requesterID;

	public MdsContext(String requesterID) {
		this.requesterID = requesterID;
	}

	public String getRequesterID() {
		return requesterID;
	}
}
