/*
 * Stand-in for the application server's JMS message: a javax.jms.Message that holds only object
 * properties. The server stand-in uses it for paced requests and the SMPP adapter stand-in for
 * the PDUs it hands to its inbound listener.
 */
package com.ibm.ejs.jms;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.jms.Message;

public class PropertyMessage implements InvocationHandler {

	private final Map properties = new HashMap();

	private PropertyMessage() {
	}

	/**
	 * @return an empty message; setObjectProperty and getObjectProperty work on it, every other
	 *         Message method throws UnsupportedOperationException
	 */
	public static Message create() {
		return (Message) Proxy.newProxyInstance(Message.class.getClassLoader(),
				new Class[] { Message.class }, new PropertyMessage());
	}

	/**
	 * @return a message holding one object property
	 */
	public static Message create(String name, Object value) {
		Message message = create();
		try {
			message.setObjectProperty(name, value);
		} catch (javax.jms.JMSException e) {
			throw new IllegalStateException(e.getMessage());
		}
		return message;
	}

	public Object invoke(Object proxy, Method method, Object[] args) {
		String name = method.getName();
		if (name.equals("setObjectProperty")) {
			properties.put(args[0], args[1]);
			return null;
		}
		if (name.equals("getObjectProperty")) {
			return properties.get(args[0]);
		}
		if (name.equals("toString")) {
			return "Message" + properties;
		}
		if (name.equals("hashCode")) {
			return Integer.valueOf(System.identityHashCode(proxy));
		}
		if (name.equals("equals")) {
			return Boolean.valueOf(proxy == args[0]);
		}
		throw new UnsupportedOperationException(name);
	}
}
