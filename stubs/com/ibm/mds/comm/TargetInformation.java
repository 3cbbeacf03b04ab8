/*
 * Stand-in for the platform's target of a paced request: the address and the status the platform
 * gave it when it checked the request (0 = valid).
 */
package com.ibm.mds.comm;

import java.io.Serializable;
import java.net.URI;

public class TargetInformation implements Serializable {

	private final URI target;
	private final int status;

	public TargetInformation(URI target, int status) {
		this.target = target;
		this.status = status;
	}

	public URI getTarget() {
		return target;
	}

	public int getStatus() {
		return status;
	}

	public boolean isValid() {
		return status == 0;
	}
}
