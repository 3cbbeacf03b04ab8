/*
 * Stand-in for the Parlay X 2.1 SimpleReference type: where and how an application is notified.
 */
package com.ibm.soa.parlayx21.common;

import java.io.Serializable;
import java.net.URI;

public class SimpleReference implements Serializable {

	private final URI endpoint;
	private final String interfaceName;
	private final String correlator;

	public SimpleReference(URI endpoint, String interfaceName, String correlator) {
		this.endpoint = endpoint;
		this.interfaceName = interfaceName;
		this.correlator = correlator;
	}

	public URI getEndpoint() {
		return endpoint;
	}

	public String getInterfaceName() {
		return interfaceName;
	}

	public String getCorrelator() {
		return correlator;
	}
}
