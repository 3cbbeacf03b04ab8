package com.ibm.mds.sms.mapp.smpp;

import com.ibm.mds.adpt.sms.smpp.cci.SMPPConnection;
import com.ibm.mds.adpt.sms.smpp.cci.SMPPConnectionSpec;
import com.ibm.mds.adpt.sms.smpp.cci.SMPPInteraction;
import com.ibm.mds.adpt.sms.smpp.cci.SMPPInteractionSpec;
import com.ibm.mds.adpt.sms.smpp.records.SMPPBindTransceiver;
import com.ibm.mds.adpt.sms.smpp.records.SMPPBindTransceiverResp;
import com.ibm.mds.adpt.sms.smpp.records.SMPPEnquireLinkResp;
import com.ibm.mds.adpt.sms.smpp.records.SMPPHeader;
import com.ibm.mds.adpt.sms.smpp.records.SMPPRecord;
import com.ibm.mds.adpt.sms.smpp.records.SMPPUnbind;
import com.ibm.mds.adpt.sms.smpp.records.SMPPUnbindResp;
import com.ibm.mds.comm.NetworkConfigInfo;
import com.ibm.mds.comm.UtilityObject;
import com.ibm.mds.sms.mapp.SmsDataAccessHome;
import com.ibm.mds.sms.mapp.exception.ConnectorException;
import com.ibm.mds.sms.mapp.jca.SmsAttachmentJca;
import com.ibm.soa.common.RuntimeFactory;
import com.ibm.soa.common.mbean.CurrentApplication;
import com.ibm.soa.common.utils.TraceLogger;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Set;

import javax.ejb.CreateException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.resource.ResourceException;
import javax.resource.cci.ConnectionFactory;
import javax.resource.cci.Record;

public class SmppSessionManagerBean 
	extends SmsAttachmentJca 
	implements SessionBean
{
	private SessionContext mySessionCtx;
	
	//The static objects in this class are used to allow accessibility to the current session instance.
	//The cache is intended to allow multiple connections past the default.
	private static HashMap connectionCache = null;
	private static ActiveSession currentSession = null;
	private TraceLogger logger = null;
	private Object lock = new Object();

	private final static int SEQ_MAX = Integer.MAX_VALUE;
	
	/** 
	 * Get the instance of SessionContext
	 * @return SessionContext 
	 */
	public SessionContext getSessionContext() {
		
		return mySessionCtx;
	} 

	/**
	 * Sets the instance of SessionContext.
	 * 
	 * @param ctx
	 */
	public void setSessionContext(SessionContext ctx) {    
		
		mySessionCtx = ctx;
	} 

	/**
	 * Creates a new instance of the Session Manager Bean.
	 * The static current session and connection cache get allocated here.
	 *
	 */
	public void ejbCreate() 
		throws CreateException 
	{	
	
		logger = TraceLogger.getLogger(SmppSessionManagerBean.class);
		// These fields are static, so every bean instance in the class loader shares one session
		// and one cache. Only the first ejbCreate allocates them.
		if (currentSession == null)
		{
			trace("ejbCREATE" , "Calling new ActiveSession for currentSession...");
			currentSession = new ActiveSession(this);
		} 
		if (connectionCache == null)
		{
			trace("ejbCREATE" , "Calling new HashMap on connectionCache...");
			connectionCache = new HashMap();
		}
	
		
		
	} 
	
	/**
	 * Activate the bean
	 */
	public void ejbActivate()
	{
		
		if (logger == null) 
		{
			logger = TraceLogger.getLogger(SmppSessionManagerBean.class);
		}
	};
	
	/**
	 * Passivate the bean
	 */
	public void ejbPassivate()
	{
	}

	/**
	 * Remove the bean
	 */
	public void ejbRemove()
	{
		
		
	}

	/** 
	 * Retrieves the JNDI bean SmsDataAccess. 
	 * @return the sms da bean
	 */
	private SmsDataAccessHome getSmsDataAccessHome()
	{
		final String method = "getSmsDataAccessHome";
		trace(method, "Class: SmppSessionManagerBean's getSmsDataAccessHome method");
		entering(method);
		
	      
		
		exiting(method);
		
        final String jndiName = "ejb/SmsDataAccess";
        
		return (SmsDataAccessHome) RuntimeFactory.getEJBHomeByReference(jndiName, SmsDataAccessHome.class);
        
	}	
	
	/**
	 * Detaches this entry point from all cached connections and 
	 * subsequently all associated networks.
	 * @exception ConnectorException Wraps all other exceptions.
	 */
	private void detach()
	throws ConnectorException
	{
		final String method = "detach";
		entering(method);
		NetworkConfigInfo inf = null;
		Set keys = connectionCache.keySet();
		// The keys are copied to an array first because detachNetwork removes entries from
		// connectionCache, and removing from a HashMap while iterating its keySet throws
		// ConcurrentModificationException.
		Object obj[] = keys.toArray();
	
		for (int i = 0; i < obj.length; i++)
		{
			inf = (NetworkConfigInfo) obj[i];
			// A failure on one network is only traced, so the remaining networks are still
			// detached.
			try
			{
				detachNetwork(inf);
			}
			catch (ConnectorException ce)
			{
				trace(method, "Failed to detach from connection=="+inf.toString());
			}
		}
		exiting(method);
	}	
	
	
	
	
	
	/**
	 * Unbinds this entry point from the given network, closes its connection
	 * and removes its session from the cache.
	 * @param info the network whose session is detached
	 * @exception ConnectorException if no cached session exists for the network.
	 */
	public void detachNetwork(NetworkConfigInfo info)
		throws ConnectorException
	{
		final String method = "detachNetwork";
		entering(method);
		
		ActiveSession session = null;
		if (connectionCache.containsKey(info))
		{
			session = (ActiveSession)connectionCache.get(info);
			SMPPConnection  cx = session.getSessionConnection();
			SMPPInteraction ix = session.getSessionInteraction();
			SMPPInteractionSpec ispec = session.getSessionInteractionSpec();
			
			
			SMPPRecord response= null;
			SMPPUnbind record = new SMPPUnbind();
			SMPPHeader header = record.getHeader();
			int sequenceNum = 0;

			// The lock belongs to this bean instance, so it only serializes sequence number
			// allocation among calls on the same instance.
			synchronized (lock) 
			{

				try{
				// The sequence number for the unbind comes from the data access bean's assignment
				// ID.
				sequenceNum = getSmsDataAccessHome().create().getNewAssignmentID();				
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
					trace(method,"SmsDataAccessHome.getNewAssignmentID FAILED. Generating a service defined AID.");
					// sequenceNum is still 0 here, so this always yields 1. The zero check keeps a
					// wrapped value from becoming 0.
					sequenceNum = (sequenceNum + 1) % SEQ_MAX;
					sequenceNum=(sequenceNum == 0) ? 1 : sequenceNum;					
				}
			}
			
			header.setSequenceNumber(sequenceNum);
			trace(method, "Unbind Sequence Number for the current session ="+sequenceNum);
			record.setHeader(header);		
		
			
			trace(method, "About to call the synchronous execute to UNBIND");
			try
			{			
				response = (SMPPRecord) ix.execute(ispec, record);
				// A response other than an unbind response is only traced. The connection is
				// closed either way.
				if (response instanceof SMPPUnbindResp ) 
				{
					SMPPUnbindResp resp = (SMPPUnbindResp) response;
					trace(method,"SMPPUnbindResp details: "
								+ "recordName ["
								+ resp.getRecordName()
								+ "] recordDescription ["
								+ resp.getRecordShortDescription()
								+ "]");
				}
				else 
				{
					trace(method, "Did not receive a valid Unbind Response");
				}
			}
			catch (ResourceException re)
			{
				trace(method, "Execute of UNBIND for session [" + info.getRemoteHost() + "]did not succeed." );
			}
	        
	        // The interaction is closed before its connection. A close failure is only traced, and
	        // the session is still cleared and removed from the cache below.
	        try 
	        {
	        	ix.close();
				cx.close();
	        }
			catch (ResourceException re)
	        {
	        	trace(method, "A problem was encountered while closing the outboundInteraction["
	                +ix+"] and outboundConnection["
	                +cx+"]");
	        }
			session.destroySession();
			trace(method, "Removing Backend Name==["+info.getName()+"] from the connection cache.");
		
			// The entry is removed even when the unbind failed or got an unexpected response.
			connectionCache.remove(info);	
			
		}
		else 
		{
			// Callers that loop over the cache catch this, so a missing entry does not stop them.
			throw new ConnectorException("There were no active connections with the following properties :"+info.toString());
		}
	}




	/**
	 * Sends the message to the session established for the given network.
	 * @param rec the record to send
	 * @param info the network to send to
	 * @exception ConnectorException Wraps all other exceptions.
	 */
	 public  void sendMessageToNetwork (Record rec, NetworkConfigInfo info)
	  throws ConnectorException
	 { 

		final String method = "sendMessageToNetwork";

		entering(method);	
		
		int aid = -1;
		
		try
		{
			SMPPRecord record = (SMPPRecord) rec;
			SMPPHeader header = record.getHeader();
			// For a non-SMPP record the cast fails and aid stays -1. The send still goes ahead,
			// and the limit check below cannot trip.
			aid = header.getSequenceNumber();
		}
		catch (Exception e)
		{
			trace(method,"The record was not an SMPP record and so cannot be cast.");
		}

		
	    ActiveSession session = getSessionFromCache(info);		
		if (session != null && session.isActive())
		{
			SMPPInteraction ix = session.getSessionInteraction();
			trace(method,"The Current Session Interaction was =["+ ix +"]");
		
			try{
				
				ix.execute(rec);
			}
			catch (ResourceException re)
			{
				trace(method,"Resource Exception during the send of the message");
				// purgeSessionFromCache already detaches and removes the entry. The remove below
				// is then a no-op on the missing key.
				purgeSessionFromCache(info);
				// When info was not cached, session is the shared currentSession, so that shared
				// session is cleared here.
				session.destroySession();
				connectionCache.remove(info);
				//Here we retry the sending of the message with another session from the cache
				try
				{
					Set keys = connectionCache.keySet();
					Iterator iter = keys.iterator();
					// Throws NoSuchElementException when no other session is left in the cache.
					// That exception is wrapped below. Which key comes first follows HashMap order
					// and is not defined.
					info = (NetworkConfigInfo)iter.next();
					trace(method,"TRYING 2nd cache ==="+ NetworkConfigInfo.toString(info));
					// attach also replaces the static currentSession with the session for the
					// network picked here.
					this.attach(info,aid);	
					session = getSessionFromCache(info);					
					ix = session.getSessionInteraction();
					if (session != null)
					{
						try
						{
							ix.execute(rec);
						}
						catch (Exception ree)
						{
							trace(method,"Resource Exception during the send of the message");
							throw new ConnectorException(re.getMessage());
						}
						
					}
					else 
					{
						trace(method,"The Current Session was NULL =[" +currentSession+"]");
						throw new ConnectorException(re.getMessage());
					}
				
				} catch (NoSuchElementException e) {
					throw new ConnectorException(e.getMessage());
				}
				
				
			}
			
		}
		else 
		{
			trace(method,"The Current Session was NULL =[" +currentSession+"]");
			throw new ConnectorException("There was no active session for the network :"+NetworkConfigInfo.toString(info));
		}
		
		// This check runs after the send, so a record whose sequence number is SEQ_MAX is still
		// sent before the exception.
		if (aid >= SEQ_MAX) {
		    throw new ConnectorException("SMPPCONN0061: Reached the maximum Number of messages for this session");
		}			
	 }


	
	
	/**
	 * Sends the message to the currently established session.
	 * @param rec the record to send
	 * @exception ConnectorException Wraps all other exceptions.
	 */
	 public  void sendMessageToNetwork (Record rec)
	  throws ConnectorException
	 { 

		final String method = "sendMessageToNetwork";

		entering(method);	
		
		int aid = -1;
		
		try
		{
			SMPPRecord record = (SMPPRecord) rec;
			SMPPHeader header = record.getHeader();
			aid = header.getSequenceNumber();
		}
		catch (Exception e)
		{
			trace(method,"The record was not an SMPP record and so cannot be cast.");
		}

		
		if (currentSession != null && currentSession.isActive())
		{
			SMPPInteraction ix = currentSession.getSessionInteraction();
			trace(method,"The Current Session Interaction was =["+ ix +"]");
		
			try{
				
				// A send failure on the current session is reported to the caller. Unlike the
				// overload taking a network, nothing is purged or retried.
				ix.execute(rec);
			}
			catch (ResourceException re)
			{
				trace(method,"Resource Exception during the send of the message");
				throw new ConnectorException(re.getMessage());
			}
			
		}
		else 
		{
			trace(method,"The Current Session was NULL =[" +currentSession+"]");
			throw new ConnectorException("There was no active current session");
		}
		
		if (aid >= SEQ_MAX) {
		    throw new ConnectorException("SMPPCONN0061: Reached the maximum Number of messages for this session");
		}			
	  }






 

	
	/**
	 * Binds this entry point to the given network and caches the new session.
	 * @param info the network to bind to
	 * @param aid the sequence number used for the bind request
	 * @return the new session
	 * @exception ConnectorException if the connection factory could not be found; wraps all other exceptions.
	 */
	private ActiveSession activateSession(NetworkConfigInfo info, int aid)
		throws ConnectorException
	{
		final String method = "activateSession";
		entering(method);	
		ConnectionFactory cf = null;
		SMPPInteraction ix = null;
		SMPPConnection  cx = null;
		ActiveSession as = null;
		int connIterations = 3;

        try
        {
            cf = (ConnectionFactory)(new InitialContext()).lookup("java:comp/env/eis/SMPP_CF");
        }
        catch (NamingException ne)
        {
            
			trace(method,"Naming Exception Encountered: The SMPP connection factory JNDI lookup Failed for JNDI == [eis/SMPP_CF]");
            ne.printStackTrace();
            throw new ConnectorException(ne.getMessage());
        }
	 
       if (cf != null)
        { 
        
        for (int m=0;m<connIterations;m++)
        {
        	
     		try
        	{
     			
     			SMPPConnectionSpec cspec = new SMPPConnectionSpec( 
     			info.getRemoteHost(),
     			info.getRemotePort(),
     			info.getRemoteID(),
     			info.getRemotePassword(),
     			info.getConfirmDelivery()
     			);
   
    
    			SMPPInteractionSpec ispec = new SMPPInteractionSpec();
    			cx = (SMPPConnection)cf.getConnection(cspec);
				ix = (SMPPInteraction)cx.createInteraction();
			
	       		// build the bind transceiver request for this network
            
	       		SMPPBindTransceiver record = new SMPPBindTransceiver();
	       		record.setSystemId(info.getRemoteID());
	       		record.setPassword(info.getRemotePassword());
	       		SMPPHeader sendHeader = record.getHeader();
			
	       		sendHeader.setSequenceNumber(aid);	
	       		record.setHeader(sendHeader);		
			
	       		trace(method, "About to call the synchronous execute to BIND");
	       		SMPPBindTransceiverResp resp = null;
	       		try{
	       			// A response of any other record type fails the cast and is reported as an
	       			// invalid bind response.
	       			resp = (SMPPBindTransceiverResp) ix.execute(ispec, record);
	       		} 
	       		catch (ClassCastException cce)
	       		{
	       			throw new ConnectorException("Did not receive a valid Bind TRX Response");	       			
	       		}
					
	       		SMPPHeader header = resp.getHeader();
 
	       	
	       	
	       		trace(method,"Returned from the synchronous execute with record name = [" + resp.getRecordName() + "]");
	       		trace(method, " execute of interaction #" + (m+1) + " returns an SMPPBindTransceiverResp");
	       		trace(method,"SMPPBindTransceiverResp details: "
	       			+ "recordName ["
	       			+ resp.getRecordName()
	       			+ "] recordDescription ["
	       			+ resp.getRecordShortDescription()
	       			+ "] systemID ["
	       			+ resp.getSystemId()
	       			+ "] sequenceNumber ["
	       			+ header.getSequenceNumber()
	       			+ "]");
	       		// A command status of 0 is the SMPP success status. Any other value fails the
	       		// bind.
	       		if ( header.getCommandStatus() == 0)
	       		{					

	       			// The SMPP header alone is 16 bytes, four 4-byte fields. A success response of
	       			// 16 bytes or less carries no system_id body and is rejected.
	       			if ( resp.getSystemId() == null && header.getCommandLength() <= 16) 
	       			{
	       				trace(method,"Resource Exception Encountered:  Connection=["+ cx +"],Interaction=["+ ix +"]");
	       				throw new ConnectorException(info.getRemoteHost()+":"+info.getRemotePort());
	       			}
	       			
	       			as = new ActiveSession(this,cx,ix,ispec,resp.getSystemId(), header.getSequenceNumber());
	       			trace(method,"Adding new Connection to cache.");
	       			trace(method,NetworkConfigInfo.toString(info));
	       			// put replaces any session already cached under an equal NetworkConfigInfo.
	       			connectionCache.put(info,as);	
	       			
				}
	       		else 
	            {
	       		
	       			trace(method, "BIND is Failed & Bind Transceiver Command Status="+ header.getCommandStatus());
	       			throw new ConnectorException(info.getRemoteHost()+":"+info.getRemotePort());
	            }
	       		// a single successful bind is enough
	       		break;
	       	} 
	       		
	       	catch (ResourceException re)
	       	{
	       		trace(method,"Resource Exception Encountered:  Connection=["+ cx +"],Interaction=["+ ix +"]");
	       		// the bind is tried connIterations times before the failure is reported
	       		if (m == connIterations - 1)
	       		{
	       			throw new ConnectorException(info.getRemoteHost()+":"+info.getRemotePort());
	       		}
	       		
	       	}
	       	finally
	       	{
	       		// a connection that did not bind is closed
	       		if (as == null && cx != null)
	       		{
	       			try
	       			{
	       				cx.close();
	       			}
	       			catch (ResourceException re)
	       			{
	       				trace(method, "A problem was encountered while closing the outboundConnection["+cx+"]");
	       			}
	       			cx = null;
	       		}
	       	}
       		
        }
        }
		exiting(method);
		return as;	
	}


	/** 
	 * Binds this entry point to a selected network.
	 * The method ensures that the Connection is in the cache requested and returns 
	 * the aid of the selected session. The method syncs access.
	 * @param info the network to attach to
	 * @param aid the sequence number used if a new bind is needed
	 * @return the aid of the current session
	 * @exception ConnectorException Wraps all other exceptions.
	 */
	 public int attach(NetworkConfigInfo info,int aid)
	 throws ConnectorException
	 {
		 final String method = "attach";		
		 entering(method);		 

		 trace(method,"isConnectionInCache(info) returned "+isConnectionInCache(info));
		 int i;
		 // The monitor is the class, as currentSession and connectionCache are shared by every
		 // instance.
		 synchronized (SmppSessionManagerBean.class) {
			 // An already cached network is reused with its original aid. The aid argument is used
			 // only when a new bind is made.
			 currentSession = (isConnectionInCache(info))? (ActiveSession)connectionCache.get(info) : activateSession(info,aid);
			 i = currentSession.getAid();
		 }
		return i;
	}
		 


	/**
	 * Has no effect.
	 * @exception ConnectorException never thrown here.
	 */
	 public void destroy()
	 throws ConnectorException
	 { } 


	 /**
	  * Server Start
	  * @param name
	 */
	public void serverStart(String name)
	{
		logger.trace(3, "serverStart", "Enter");	
		
		CurrentApplication.getServerNameName();
		CurrentApplication.getName();

		logger.trace(3, "serverStart", "Exit");	
	}
	
	/**
	 * Server Stop
	 * @param name
	 */
	public void serverStop(String name)
	{
		final String method = "serverStop";
		entering(method);
		try 
		{
			// detach already traces per-network failures. Anything it throws is ignored so that
			// server stop always completes.
			detach();
		} 
		catch (ConnectorException ce) 
		{
			
		}
		exiting(method);
		
	}	
	
	/**
	 * Cluster Start
	 * @param name
	 */
	public void clusterStart(String name){
		logger.trace(3, "clusterStart", "Enter");	
	}

	/**
	 * Cluster Stop
	 * @param name
	 */
	public void clusterStop(String name){
		logger.trace(3, "clusterStop", "Enter");	
	}

	/** 
	 * Connector Started
	 * @param name
	 */
	public void connectorStarted( String name ) 
	{
		logger.trace(3, "connectorStarted", "Enter");	
	}
  
	/** 
	 * Connector Stopping
	 * @param name
	 */
	public void connectorStopping( String name ) 
	{
		logger.trace(3, "connectorStopping", "Enter");	
	}

	
	  /**
	   * Checks to see if a selected connection is in the cache.
	   * @param info the network to look for
	 * @return boolean
	   */
	  private boolean isConnectionInCache (NetworkConfigInfo info)
	  {
	  	final String method = "isConnectionInCache";	
	  	entering(method);	
	  	boolean active = false;
	  		NetworkConfigInfo cachedInfo = null;
	  		Set keys = connectionCache.keySet();
	  		Iterator iter = keys.iterator();
	  		
	 	  	while (iter.hasNext())
	 	  	{
	 	  		cachedInfo = (NetworkConfigInfo) iter.next();
				trace(method,NetworkConfigInfo.toString(cachedInfo));
				trace(method,NetworkConfigInfo.toString(info));
				// Matching depends on NetworkConfigInfo.equals. connectionCache lookups also
				// depend on its hashCode agreeing with equals.
				if (cachedInfo.equals(info))
	 		  	{
	 				active = true;
	 				break;	
	 		  	}
			
			}
	 	  	return active;
	}
	  
	  /**
	   * Removes the session from the cache if it is in the cache
	   * @param info the network whose session is removed
	   */
	  private void purgeSessionFromCache (NetworkConfigInfo info)
	  {
	  	final String method = "purgeSessionFromCache";
	  	entering(method);	
		NetworkConfigInfo cachedInfo = null;
	  		
	  	Set keys = connectionCache.keySet();
	  	Iterator iter = keys.iterator();
	 	while (iter.hasNext())
	 	{
	 	  	cachedInfo = (NetworkConfigInfo) iter.next();

	 	  	trace(method,NetworkConfigInfo.toString(cachedInfo));
			trace(method,NetworkConfigInfo.toString(info));				

			if (cachedInfo.equals(info))
	 		{
	 			try 
				{				
					// detachNetwork removes this key from connectionCache. The loop must break
					// straight after so that this iterator is never advanced after the change.
					detachNetwork(info);
				} catch (ConnectorException ce) {
					trace(method,"Problems purging the cache of Network:"+NetworkConfigInfo.toString(info));
	 			}
	 			break;
			}
		} 
	  }
	/**
	 * Returns the session from the cache unless it is not in the cache.
	 * If the session is not in the cache then the current selected session is returned.
	 * @param info the network to look for
	 *  @return ActiveSession
	 */
	private ActiveSession getSessionFromCache (NetworkConfigInfo info)
	{
		final String method = "getSessionFromCache";
		entering(method);
		// When the network is not cached this falls back to the shared currentSession. After
		// ejbCreate alone, that is a placeholder whose interaction is null.
		return (isConnectionInCache(info))? (ActiveSession)connectionCache.get(info) : currentSession;
	}
	  
	  
	  
	  
	  
	  
	//
	//Holds the connection, interaction and bind details of one SMPP session.
	//
	private static class ActiveSession
		extends UtilityObject
		implements Serializable
		{

		private boolean active;
		private SMPPConnection sessionConnection;
		private SMPPInteraction sessionInteraction;
		private SMPPInteractionSpec sessionInteractionSpec;
		private String systemID;
		private int aid;
		
		//The enclosing bean instance.
		private final SmppSessionManagerBean bean;
		 
		/**
		 * Placeholder session: no connection, inactive, aid -1.
		 */
		public ActiveSession(SmppSessionManagerBean bean)
		{
			this.bean = bean;
			active = false;
			sessionConnection = null;
			sessionInteraction = null;
			sessionInteractionSpec = null;
			systemID = null;
			aid = -1;
		} 
		
		public ActiveSession(SmppSessionManagerBean bean, SMPPConnection conn, SMPPInteraction inter, SMPPInteractionSpec spec, String esmcID,int aid)
		{
			this.bean = bean;
			active = false;
			sessionConnection = null;
			sessionInteraction = null;
			sessionInteractionSpec = null;
			systemID = null;
			this.aid = -1;
			setSessionInfo(conn, inter, spec, esmcID,aid);
		} 
		
		/**
		 * Sets the session info
		 * @param cx
		 * @param ix
		 * @param sp
		 * @param esmcID
		 * @param aid
		 */
		private void setSessionInfo(SMPPConnection  cx, SMPPInteraction ix,SMPPInteractionSpec sp,String esmcID,int aid)
		{ 
	
			// A session counts as active only when both a connection and an interaction are
			// present.
			active = cx != null && ix != null;			
	        sessionConnection=cx; 
	        sessionInteraction = ix;
	        sessionInteractionSpec=sp;
	        systemID=esmcID;
			this.aid = aid;
		}

		
		

		/**
		 * Returns the session interaction spec
		 * @return SMPPInteractionSpec
		 */
		private SMPPInteractionSpec getSessionInteractionSpec()
		{ 
			return sessionInteractionSpec;
		} 

		
		/**
		 * Returns the session connection
		 * @return SMPPConnection
		 */
		private SMPPConnection  getSessionConnection()
		{ 
			return sessionConnection;
		} 
	
		
		/**
		 * Returns the system ID
		 * @return AdapterSystemID
		 */
		private String getSystemID()
		{ 
			return systemID;
		} 

		
		/**
		 * Returns the session interaction
		 * @return SMPPInteraction
		 */
		private SMPPInteraction getSessionInteraction()
		{ 
			return sessionInteraction;
		} 

	
		
		/**destroys the present session.
		 * 
		 *
		 */
		private void destroySession()
		{


			// Only the references are cleared. The connection and interaction are not closed here,
			// so callers close them first, as detachNetwork does.
			setSessionInfo(null,null,null,null,-1);


			active = false;

			
		}
		

		
		/**
		 * Returns the active session flag
		 * @return boolean
		 */
		private boolean isActive()
		{
			return active;
		} 
		
		private int getAid()
		
		{
			return this.aid;
		}
		
	}
	
	/**
	 * Send an enquire link response, to the network
	 * @param sequenceNumber
	 * @throws ConnectorException
	 */
	public void sendEnquireLinkResponse(int sequenceNumber) throws ConnectorException
	{
		final String method = "sendEnquireLinkResponse";
		entering(method);
		SMPPEnquireLinkResp response = new SMPPEnquireLinkResp(sequenceNumber);
		// With an empty cache no enquire link response is sent.
		Collection sessions = connectionCache.values();
		Iterator iter = sessions.iterator();
		while (iter.hasNext())
		{
			ActiveSession as= (ActiveSession)iter.next();
			if (as!= null){
				SMPPInteraction ix = as.getSessionInteraction();
				trace(method,"The Current Session Interaction was =["+ ix +"]");
			
				try{
					ix.execute(response);
				}
				catch (ResourceException re)
				{
					trace(method,"Resource Exception during the send of the message");
					throw new ConnectorException("Resource Exception during the send of the message");
				}
					
			}
			else 
			{
				trace(method,"The Current Session was NULL =[" +currentSession+"]");
				
			}
			
		}
		exiting(method);
	}	
	
private void printCache()
{
	final String method = "printCache";
	entering(method);
	NetworkConfigInfo info = null;
	ActiveSession as = null;
	Set keys = connectionCache.keySet();
	Iterator iter = keys.iterator();
	
 	while (iter.hasNext())
 	  	{
 	  		info= (NetworkConfigInfo) iter.next();
			as= (ActiveSession)connectionCache.get(info);
			trace(method,"The following connection is in the cache ...");
			trace(method,NetworkConfigInfo.toString(info));
		}
	exiting(method);
	}
	

}
