/*
 * Forwards every remote call on the session-manager interface to an SmppSessionManagerBean
 * instance that the inherited container supplies. Each method follows the same sequence. It takes
 * a support object from the container and builds an argument array only when the container asks
 * for one. It then calls preInvoke with a fixed method index and calls the bean method. On failure
 * it records the exception on the support object. Finally it calls postInvoke with the same index
 * and returns the support object to the container. The class keeps no state of its own beyond what
 * EJSWrapper provides.
 */
package com.ibm.mds.sms.mapp.smpp;

import com.ibm.ejs.container.EJSDeployedSupport;
import com.ibm.ejs.container.EJSWrapper;
import com.ibm.mds.comm.NetworkConfigInfo;
import com.ibm.mds.sms.mapp.exception.ConnectorException;

import java.rmi.RemoteException;

import javax.resource.cci.Record;

/**
 * The only shared state is the inherited container field. Every method uses it, and each call gets
 * its own support object, so calls do not pass data to one another through this class.
 */
public class EJSRemoteStatelessSmppSessionManager_96a50d5f
   extends EJSWrapper
    implements SmppSessionManager
{

    /**
     * Returns whatever the bean's attach returns. The result variable starts at 0 and is
     * overwritten only after the bean call completes.
     */
    public int attach(com.ibm.mds.comm.NetworkConfigInfo networkConfig, int connectorID)
        throws com.ibm.mds.sms.mapp.exception.ConnectorException, java.rmi.RemoteException
    {
        // The support object is borrowed for this one call and must go back through
        // putEJSDeployedSupport in the finally block. It is also the carrier through which the
        // catch blocks report the exception to postInvoke.
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        // This stays null unless the container asks for arguments, so preInvoke can receive a null
        // array.
        Object __EJS_args[] = null;
        int ___result = 0;
        try
        {
            // The arguments are packed into an Object array only when the container says it needs
            // them. The int connectorID is boxed into an Integer for the array, while the bean
            // still receives the primitive.
            if (container.doesJaccNeedsEJBArguments(this))
            {
                __EJS_args = (new Object[] {
                    networkConfig, new Integer(connectorID)
                });
            }
            // Index 0 names attach to the container. The same number is passed to postInvoke
            // below, so the two calls stay paired for this method.
            SmppSessionManagerBean __EJS_EJB = (SmppSessionManagerBean)container.preInvoke(this, 0, s, __EJS_args);
            ___result = __EJS_EJB.attach(networkConfig, connectorID);
        }
        catch(com.ibm.mds.sms.mapp.exception.ConnectorException _ex)
        {
            // The exception is recorded as checked before it is rethrown unchanged. This lets
            // postInvoke see, through s, that the call ended with a declared application
            // exception.
            s.setCheckedException(_ex);
            throw _ex;
        }
        catch(java.rmi.RemoteException _ex)
        {
            s.setUncheckedException(_ex);
        }
        catch(Throwable ivExc)
        {
            // Any other Throwable, including runtime exceptions and errors, is recorded as
            // unchecked. It is then wrapped in a RemoteException that keeps it as the cause, so
            // the caller sees only exceptions the interface declares.
            s.setUncheckedException(ivExc);
            throw new RemoteException("bean method raised unchecked exception", ivExc);
        }
        finally
        {
            // postInvoke runs on the success path and on every exception path, after the catch
            // blocks have recorded their outcome on s.
            try
            {
                container.postInvoke(this, 0, s);
            }
            finally
            {
                // This sits in a nested finally so the support object is handed back even if
                // postInvoke itself throws.
                container.putEJSDeployedSupport(s);
            }
        }
        return ___result;
    }

    /**
     * Same sequence as attach, with index 1 and a single argument. It returns nothing.
     */
    public void detachNetwork(com.ibm.mds.comm.NetworkConfigInfo networkConfig)
        throws com.ibm.mds.sms.mapp.exception.ConnectorException, java.rmi.RemoteException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object __EJS_args[] = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                // The NetworkConfigInfo reference is placed in the array as is, with no boxing
                // needed.
                __EJS_args = (new Object[] {
                    networkConfig
                });
            }
            // Index 1 is used both here and in the postInvoke below.
            SmppSessionManagerBean __EJS_EJB = (SmppSessionManagerBean)container.preInvoke(this, 1, s, __EJS_args);
            __EJS_EJB.detachNetwork(networkConfig);
        }
        catch(com.ibm.mds.sms.mapp.exception.ConnectorException _ex)
        {
            s.setCheckedException(_ex);
            throw _ex;
        }
        catch(java.rmi.RemoteException _ex)
        {
            s.setUncheckedException(_ex);
        }
        catch(Throwable ivExc)
        {
            s.setUncheckedException(ivExc);
            throw new RemoteException("bean method raised unchecked exception", ivExc);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 1, s);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
    }

    /**
     * Index 2. As in attach, the int argument is boxed only for the optional argument array.
     */
    public void sendEnquireLinkResponse(int connectorID)
        throws com.ibm.mds.sms.mapp.exception.ConnectorException, java.rmi.RemoteException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object __EJS_args[] = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                __EJS_args = (new Object[] {
                    new Integer(connectorID)
                });
            }
            // The bean gets the primitive connectorID directly, not the boxed copy.
            SmppSessionManagerBean __EJS_EJB = (SmppSessionManagerBean)container.preInvoke(this, 2, s, __EJS_args);
            __EJS_EJB.sendEnquireLinkResponse(connectorID);
        }
        catch(com.ibm.mds.sms.mapp.exception.ConnectorException _ex)
        {
            s.setCheckedException(_ex);
            throw _ex;
        }
        catch(java.rmi.RemoteException _ex)
        {
            s.setUncheckedException(_ex);
        }
        catch(Throwable ivExc)
        {
            s.setUncheckedException(ivExc);
            throw new RemoteException("bean method raised unchecked exception", ivExc);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 2, s);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
    }

    /**
     * The one-argument overload uses index 3. Overloads sharing a name are told apart by their
     * index, not by the method name.
     */
    public void sendMessageToNetwork(Record serviceRequest)
        throws com.ibm.mds.sms.mapp.exception.ConnectorException, java.rmi.RemoteException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object __EJS_args[] = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                __EJS_args = (new Object[] {
                    serviceRequest
                });
            }
            // Index 3 must match the postInvoke in this method's finally block.
            SmppSessionManagerBean __EJS_EJB = (SmppSessionManagerBean)container.preInvoke(this, 3, s, __EJS_args);
            __EJS_EJB.sendMessageToNetwork(serviceRequest);
        }
        catch(com.ibm.mds.sms.mapp.exception.ConnectorException _ex)
        {
            s.setCheckedException(_ex);
            throw _ex;
        }
        catch(java.rmi.RemoteException _ex)
        {
            s.setUncheckedException(_ex);
        }
        catch(Throwable ivExc)
        {
            s.setUncheckedException(ivExc);
            throw new RemoteException("bean method raised unchecked exception", ivExc);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 3, s);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
    }

    /**
     * The two-argument overload gets its own index, 4. Both the Record and the NetworkConfigInfo
     * go into the argument array in parameter order.
     */
    public void sendMessageToNetwork(Record serviceRequest, com.ibm.mds.comm.NetworkConfigInfo configInfo)
        throws com.ibm.mds.sms.mapp.exception.ConnectorException, java.rmi.RemoteException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object __EJS_args[] = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                __EJS_args = (new Object[] {
                    serviceRequest, configInfo
                });
            }
            // Index 4 pairs this preInvoke with the postInvoke below.
            SmppSessionManagerBean __EJS_EJB = (SmppSessionManagerBean)container.preInvoke(this, 4, s, __EJS_args);
            __EJS_EJB.sendMessageToNetwork(serviceRequest, configInfo);
        }
        catch(com.ibm.mds.sms.mapp.exception.ConnectorException _ex)
        {
            s.setCheckedException(_ex);
            throw _ex;
        }
        catch(java.rmi.RemoteException _ex)
        {
            s.setUncheckedException(_ex);
        }
        catch(Throwable ivExc)
        {
            s.setUncheckedException(ivExc);
            throw new RemoteException("bean method raised unchecked exception", ivExc);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 4, s);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
    }

    /**
     * This method declares only RemoteException, so there is no ConnectorException branch. Any
     * Throwable from the bean other than RemoteException reaches the general catch and comes back
     * wrapped.
     */
    public void clusterStart(String compId)
        throws java.rmi.RemoteException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object __EJS_args[] = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                __EJS_args = (new Object[] {
                    compId
                });
            }
            // Index 5.
            SmppSessionManagerBean __EJS_EJB = (SmppSessionManagerBean)container.preInvoke(this, 5, s, __EJS_args);
            __EJS_EJB.clusterStart(compId);
        }
        catch(java.rmi.RemoteException _ex)
        {
            s.setUncheckedException(_ex);
        }
        catch(Throwable ivExc)
        {
            s.setUncheckedException(ivExc);
            throw new RemoteException("bean method raised unchecked exception", ivExc);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 5, s);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
    }

    /**
     * Same shape as clusterStart, using index 6.
     */
    public void clusterStop(String compId)
        throws java.rmi.RemoteException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object __EJS_args[] = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                __EJS_args = (new Object[] {
                    compId
                });
            }
            // Index 6 identifies clusterStop in both preInvoke and postInvoke.
            SmppSessionManagerBean __EJS_EJB = (SmppSessionManagerBean)container.preInvoke(this, 6, s, __EJS_args);
            __EJS_EJB.clusterStop(compId);
        }
        catch(java.rmi.RemoteException _ex)
        {
            s.setUncheckedException(_ex);
        }
        catch(Throwable ivExc)
        {
            s.setUncheckedException(ivExc);
            throw new RemoteException("bean method raised unchecked exception", ivExc);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 6, s);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
    }

    /**
     * Same shape as clusterStart, using index 7.
     */
    public void connectorStarted(String compId)
        throws java.rmi.RemoteException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object __EJS_args[] = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                __EJS_args = (new Object[] {
                    compId
                });
            }
            // Index 7.
            SmppSessionManagerBean __EJS_EJB = (SmppSessionManagerBean)container.preInvoke(this, 7, s, __EJS_args);
            __EJS_EJB.connectorStarted(compId);
        }
        catch(java.rmi.RemoteException _ex)
        {
            s.setUncheckedException(_ex);
        }
        catch(Throwable ivExc)
        {
            s.setUncheckedException(ivExc);
            throw new RemoteException("bean method raised unchecked exception", ivExc);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 7, s);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
    }

    /**
     * Same shape as clusterStart, using index 8.
     */
    public void connectorStopping(String compId)
        throws java.rmi.RemoteException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object __EJS_args[] = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                __EJS_args = (new Object[] {
                    compId
                });
            }
            // Index 8.
            SmppSessionManagerBean __EJS_EJB = (SmppSessionManagerBean)container.preInvoke(this, 8, s, __EJS_args);
            __EJS_EJB.connectorStopping(compId);
        }
        catch(java.rmi.RemoteException _ex)
        {
            s.setUncheckedException(_ex);
        }
        catch(Throwable ivExc)
        {
            s.setUncheckedException(ivExc);
            throw new RemoteException("bean method raised unchecked exception", ivExc);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 8, s);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
    }

    /**
     * Same shape as clusterStart, using index 9.
     */
    public void serverStart(String compId)
        throws java.rmi.RemoteException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object __EJS_args[] = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                __EJS_args = (new Object[] {
                    compId
                });
            }
            // Index 9.
            SmppSessionManagerBean __EJS_EJB = (SmppSessionManagerBean)container.preInvoke(this, 9, s, __EJS_args);
            __EJS_EJB.serverStart(compId);
        }
        catch(java.rmi.RemoteException _ex)
        {
            s.setUncheckedException(_ex);
        }
        catch(Throwable ivExc)
        {
            s.setUncheckedException(ivExc);
            throw new RemoteException("bean method raised unchecked exception", ivExc);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 9, s);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
    }

    /**
     * This method uses index 10, the highest index in the class. The indexes run 0 through 10 with
     * one per method, including the two sendMessageToNetwork overloads.
     */
    public void serverStop(String compId)
        throws java.rmi.RemoteException
    {
        EJSDeployedSupport s = container.getEJSDeployedSupport(this);
        Object __EJS_args[] = null;
        try
        {
            if (container.doesJaccNeedsEJBArguments(this))
            {
                __EJS_args = (new Object[] {
                    compId
                });
            }
            // Index 10.
            SmppSessionManagerBean __EJS_EJB = (SmppSessionManagerBean)container.preInvoke(this, 10, s, __EJS_args);
            __EJS_EJB.serverStop(compId);
        }
        catch(java.rmi.RemoteException _ex)
        {
            s.setUncheckedException(_ex);
        }
        catch(Throwable ivExc)
        {
            s.setUncheckedException(ivExc);
            throw new RemoteException("bean method raised unchecked exception", ivExc);
        }
        finally
        {
            try
            {
                container.postInvoke(this, 10, s);
            }
            finally
            {
                container.putEJSDeployedSupport(s);
            }
        }
    }

    /**
     * The body is empty because all call handling depends on the inherited container field, which
     * this class never sets.
     */
    public EJSRemoteStatelessSmppSessionManager_96a50d5f()
        throws java.rmi.RemoteException
    {
    }
}
