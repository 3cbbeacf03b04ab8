/*
 * Stand-in for the platform runtime's factory of EJB references: looks the reference up in JNDI
 * under java:comp/env/, where the server stand-in bound it.
 */
package com.ibm.soa.common;

import javax.naming.InitialContext;
import javax.naming.NamingException;

public class RuntimeFactory {

	/**
	 * @return the home bound at java:comp/env/ + reference, or null when none is bound there
	 */
	public static Object getEJBHomeByReference(String reference, Class type) {
		try {
			return type.cast(new InitialContext().lookup("java:comp/env/" + reference));
		} catch (NamingException e) {
			return null;
		}
	}

	/**
	 * @return the bean bound at java:comp/env/ + reference, or null when none is bound there
	 */
	public static Object getEJBByReference(String reference, Class type) {
		return getEJBHomeByReference(reference, type);
	}
}
