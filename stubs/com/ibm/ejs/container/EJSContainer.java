/*
 * Stand-in for the application server's EJB container. It creates beans as the server would
 * (context, then ejbCreate), hands a generated wrapper the bean it calls, and makes the homes and
 * remote views that the server would generate, as dynamic proxies.
 */
package com.ibm.ejs.container;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.rmi.RemoteException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ejb.EJBHome;
import javax.ejb.EJBObject;
import javax.ejb.MessageDrivenBean;
import javax.ejb.MessageDrivenContext;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

public class EJSContainer {

	private static final Logger LOGGER = Logger.getLogger(EJSContainer.class.getName());

	private final Class beanClass;
	private Object bean;

	/**
	 * @param beanClass the stateless session bean whose wrapper calls through this container
	 */
	public EJSContainer(Class beanClass) {
		this.beanClass = beanClass;
	}

	public EJSDeployedSupport getEJSDeployedSupport(EJSWrapper wrapper) {
		return new EJSDeployedSupport();
	}

	public boolean doesJaccNeedsEJBArguments(EJSWrapper wrapper) {
		return false;
	}

	/**
	 * @return the bean instance, created on the first call
	 */
	public synchronized Object preInvoke(EJSWrapper wrapper, int methodId, EJSDeployedSupport s, Object[] args)
		throws RemoteException
	{
		if (bean == null) {
			bean = createBean(beanClass);
		}
		return bean;
	}

	public void postInvoke(EJSWrapper wrapper, int methodId, EJSDeployedSupport s) {
		if (s.uncheckedException != null) {
			LOGGER.log(Level.WARNING, beanClass.getName() + " method " + methodId + " failed", s.uncheckedException);
		}
	}

	public void putEJSDeployedSupport(EJSDeployedSupport s) {
	}

	/**
	 * Creates a session or message-driven bean: its context is set, then ejbCreate runs.
	 */
	public static Object createBean(Class beanClass) throws RemoteException {
		try {
			Object created = beanClass.getDeclaredConstructor().newInstance();
			if (created instanceof SessionBean) {
				((SessionBean) created).setSessionContext((SessionContext) view(SessionContext.class, null));
			} else {
				((MessageDrivenBean) created).setMessageDrivenContext(
						(MessageDrivenContext) view(MessageDrivenContext.class, null));
			}
			beanClass.getMethod("ejbCreate").invoke(created);
			return created;
		} catch (InvocationTargetException e) {
			throw new RemoteException(beanClass.getName() + ".ejbCreate failed", e.getCause());
		} catch (Exception e) {
			throw new RemoteException("cannot create " + beanClass.getName(), e);
		}
	}

	/**
	 * @return a home of the given interface whose create methods return remoteObject
	 */
	public static EJBHome home(Class homeInterface, Object remoteObject) {
		return (EJBHome) view(homeInterface, remoteObject);
	}

	/**
	 * @return a remote view of the given interface whose business methods call the bean's methods
	 *         of the same name and parameters; a runtime failure reaches the caller as a
	 *         RemoteException
	 */
	public static EJBObject remote(Class remoteInterface, Object bean) {
		return (EJBObject) view(remoteInterface, bean);
	}

	private static Object view(final Class type, final Object target) {
		return Proxy.newProxyInstance(type.getClassLoader(), new Class[] { type }, new InvocationHandler() {
			public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
				String name = method.getName();
				if (name.equals("toString")) {
					return type.getName() + "@container";
				} else if (name.equals("hashCode")) {
					return Integer.valueOf(System.identityHashCode(proxy));
				} else if (name.equals("equals") || name.equals("isIdentical")) {
					return Boolean.valueOf(proxy == args[0]);
				} else if (target == null || method.getDeclaringClass() == EJBHome.class
						|| method.getDeclaringClass() == EJBObject.class) {
					throw new IllegalStateException(name + " is not supported by this container");
				} else if (EJBHome.class.isAssignableFrom(type)) {
					return target;
				}
				try {
					return target.getClass().getMethod(name, method.getParameterTypes()).invoke(target, args);
				} catch (InvocationTargetException e) {
					if (e.getCause() instanceof Exception && !(e.getCause() instanceof RuntimeException)) {
						throw e.getCause();
					}
					throw new RemoteException(name + " failed", e.getCause());
				}
			}
		});
	}
}
