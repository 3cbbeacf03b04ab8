/*
 * Stand-in for the application server and the platform that host the SMS SMPP beans. It deploys
 * them (JNDI names, homes, wrapper, contexts), joins the SMPP adapter stand-in's inbound side to
 * SmppCallbackBean, tells the session manager of the server events, and feeds SmsPacedWorkerBean
 * the paced requests typed on standard input, one a line. Every message-driven delivery runs on
 * one delivery thread, in arrival order, as one JMS session would.
 *
 * Usage: Server <settings file>   (sample: stubs/standin/settings.properties)
 */
package standin;

import com.ibm.ejs.container.EJSContainer;
import com.ibm.ejs.jms.PropertyMessage;
import com.ibm.mds.adpt.sms.smpp.cci.SMPPConnectionFactory;
import com.ibm.mds.comm.AsyncPacedServiceImplementation;
import com.ibm.mds.comm.NetworkConfigInfo;
import com.ibm.mds.comm.TargetInformation;
import com.ibm.mds.comm.sp.MdsContext;
import com.ibm.mds.sms.comm.RequestInformation;
import com.ibm.mds.sms.mapp.SmsAttachmentSetup;
import com.ibm.mds.sms.mapp.SmsDataAccess;
import com.ibm.mds.sms.mapp.SmsDataAccessBean;
import com.ibm.mds.sms.mapp.SmsDataAccessHome;
import com.ibm.mds.sms.mapp.smpp.EJSRemoteStatelessSmppSessionManager_96a50d5f;
import com.ibm.mds.sms.mapp.smpp.SmppCallbackBean;
import com.ibm.mds.sms.mapp.smpp.SmppSessionManager;
import com.ibm.mds.sms.mapp.smpp.SmppSessionManagerBean;
import com.ibm.mds.sms.mapp.smpp.SmppSessionManagerHome;
import com.ibm.mds.sms.mapp.smpp.SmsPacedWorkerBean;
import com.ibm.mds.sms.mapp.smpp.SmsSmppAttachmentBean;
import com.ibm.soa.parlayx21.common.ChargingInformation;
import com.ibm.soa.parlayx21.common.SimpleReference;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.jms.Message;
import javax.jms.MessageListener;
import javax.naming.Context;
import javax.naming.InitialContext;

import org.h2.jdbcx.JdbcDataSource;

public class Server {

	static final String SERVICE = "SMS_SMPP_SERVICE";
	static final String REQUESTER = "console";
	static final String USAGE = "sendSms TXID SENDER TARGET[,!INVALID_TARGET...] SEGMENT/TOTAL CONFIRM"
			+ " [charging=CODE] [receipt=CORRELATOR] TEXT | startSmsNotification TXID SERVICE_ACTIVATION_NUMBER"
			+ " CORRELATOR | stopSmsNotification CORRELATOR | quit";

	private final ExecutorService delivery = Executors.newSingleThreadExecutor();
	private final NetworkConfigInfo[] networks;
	private final JdbcDataSource dataSource = new JdbcDataSource();
	private final SmppSessionManager sessionManager;
	private final SmsPacedWorkerBean worker;
	private SmppCallbackBean callback;
	private int requests;

	/**
	 * Deploys the beans on the settings' networks and database, and starts them.
	 */
	public Server(Properties settings) throws Exception {
		String[] names = settings.getProperty("networks").split(",");
		networks = new NetworkConfigInfo[names.length];
		for (int i = 0; i < names.length; i++) {
			String n = "network." + names[i].trim() + ".";
			networks[i] = new NetworkConfigInfo(names[i].trim(), settings.getProperty(n + "host"),
					Integer.parseInt(settings.getProperty(n + "port")), settings.getProperty(n + "systemId"),
					settings.getProperty(n + "password"),
					Boolean.valueOf(settings.getProperty(n + "confirmDelivery")).booleanValue(),
					settings.getProperty(n + "encoding"), Integer.valueOf(settings.getProperty(n + "maxMessageSize")),
					Integer.valueOf(settings.getProperty(n + "maxTargets")));
		}
		dataSource.setURL(settings.getProperty("database.url"));

		// Every java:comp/env binding goes into one in-memory namespace that all beans share,
		// unlike a Java EE server, which gives each component its own java:comp/env.
		System.setProperty(Context.INITIAL_CONTEXT_FACTORY, "org.osjava.sj.MemoryContextFactory");
		System.setProperty("org.osjava.sj.jndi.shared", "true");
		InitialContext jndi = new InitialContext();
		jndi.rebind("java:comp/env/eis/SMPP_CF", new SMPPConnectionFactory(new MessageListener() {
			public void onMessage(Message message) {
				deliver(callback, message);
			}
		}));
		jndi.rebind(SmsDataAccessBean.DATA_SOURCE, dataSource);
		jndi.rebind("java:comp/env/ejb/SmsDataAccess", EJSContainer.home(SmsDataAccessHome.class,
				EJSContainer.remote(SmsDataAccess.class, EJSContainer.createBean(SmsDataAccessBean.class))));
		EJSRemoteStatelessSmppSessionManager_96a50d5f wrapper = new EJSRemoteStatelessSmppSessionManager_96a50d5f();
		wrapper.container = new EJSContainer(SmppSessionManagerBean.class);
		sessionManager = wrapper;
		jndi.rebind("java:comp/env/ejb/SessionMgr", EJSContainer.home(SmppSessionManagerHome.class, wrapper));
		jndi.rebind("java:comp/env/ejb/SmsSessionMgr", EJSContainer.home(SmppSessionManagerHome.class, wrapper));
		jndi.rebind("java:comp/env/" + SmsAttachmentSetup.getEJBRefName(SERVICE),
				EJSContainer.createBean(SmsSmppAttachmentBean.class));
		// The worker and the callback are each one instance, created here and reused for every
		// delivery, unlike an EJB container, which may keep a pool of message-driven bean
		// instances.
		worker = (SmsPacedWorkerBean) EJSContainer.createBean(SmsPacedWorkerBean.class);
		callback = (SmppCallbackBean) EJSContainer.createBean(SmppCallbackBean.class);

		sessionManager.clusterStart(SERVICE);
		sessionManager.serverStart(SERVICE);
		sessionManager.connectorStarted(SERVICE);
	}

	/**
	 * Queues a message-driven delivery on the delivery thread.
	 */
	private Future deliver(final MessageListener bean, final Message message) {
		return delivery.submit(new Runnable() {
			public void run() {
				try {
					bean.onMessage(message);
				} catch (RuntimeException e) {
					// A RuntimeException from a bean is only logged, and the message is dropped.
					// An EJB container would instead discard the bean instance and, under a
					// container-managed transaction, roll the transaction back so the message can
					// be delivered again.
					Logger.getLogger(Server.class.getName()).log(Level.SEVERE, "delivery failed: " + message, e);
				}
			}
		});
	}

	/**
	 * Turns one request line into a paced request and queues it for SmsPacedWorkerBean.
	 * @return the queued delivery
	 * @throws IllegalArgumentException for a malformed line
	 */
	public Future request(String line) throws Exception {
		String[] words = line.trim().split("\\s+");
		String operation = words[0];
		Message message = PropertyMessage.create();
		message.setObjectProperty(AsyncPacedServiceImplementation.SERVICE, SERVICE);
		message.setObjectProperty(AsyncPacedServiceImplementation.RESPONSE_ID, "R" + (++requests));
		message.setObjectProperty(AsyncPacedServiceImplementation.OPERATION, operation);
		message.setObjectProperty(AsyncPacedServiceImplementation.CONTEXT, new MdsContext(REQUESTER));
		if (operation.equals("sendSms") && words.length >= 7) {
			String[] addresses = words[3].split(",");
			TargetInformation[] targets = new TargetInformation[addresses.length];
			for (int i = 0; i < addresses.length; i++) {
				boolean invalid = addresses[i].startsWith("!");
				targets[i] = new TargetInformation(new URI(addresses[i].substring(invalid ? 1 : 0)), invalid ? 1 : 0);
			}
			String[] segment = words[4].split("/");
			Object[] data = new Object[7];
			data[0] = words[2];
			data[4] = networks;
			data[6] = new RequestInformation(words[1], Integer.parseInt(segment[0]), Integer.parseInt(segment[1]),
					Boolean.valueOf(words[5]).booleanValue());
			int text = 6;
			for (; text < words.length - 1; text++) {
				if (words[text].startsWith("charging=")) {
					data[1] = new ChargingInformation(words[text].substring(9));
				} else if (words[text].startsWith("receipt=")) {
					data[3] = new SimpleReference(null, null, words[text].substring(8));
				} else {
					break;
				}
			}
			data[2] = line.trim().split("\\s+", text + 1)[text];
			message.setObjectProperty(AsyncPacedServiceImplementation.TARGETS, targets);
			message.setObjectProperty(AsyncPacedServiceImplementation.SERVICE_DATA, data);
		} else if (operation.equals("startSmsNotification") && words.length == 4) {
			// the platform stores the registration when it accepts the request
			Connection con = dataSource.getConnection();
			try {
				PreparedStatement ps = con.prepareStatement("INSERT INTO SMSNOTIFICATION"
						+ " (TXID, CORRELATOR, SERVICEACTIVATIONNUMBER, REQUESTERID) VALUES (?, ?, ?, ?)");
				ps.setString(1, words[1]);
				ps.setString(2, words[3]);
				ps.setString(3, words[2]);
				ps.setString(4, REQUESTER);
				ps.executeUpdate();
			} finally {
				con.close();
			}
			message.setObjectProperty(AsyncPacedServiceImplementation.TARGETS,
					new TargetInformation(new URI(words[2]), 0));
			message.setObjectProperty(AsyncPacedServiceImplementation.SERVICE_DATA,
					new Object[] { new SimpleReference(null, null, words[3]), null, networks, operation, words[1] });
		} else if (operation.equals("stopSmsNotification") && words.length == 2) {
			message.setObjectProperty(AsyncPacedServiceImplementation.SERVICE_DATA, new Object[] { words[1] });
		} else {
			throw new IllegalArgumentException("not a request: " + line);
		}
		return deliver(worker, message);
	}

	/**
	 * Tells the session manager that the connector, server and cluster stop, after the deliveries
	 * queued so far, and ends the delivery thread.
	 */
	public void stop() throws Exception {
		delivery.submit(new Runnable() {
			public void run() {
				try {
					sessionManager.connectorStopping(SERVICE);
					sessionManager.serverStop(SERVICE);
					sessionManager.clusterStop(SERVICE);
				} catch (java.rmi.RemoteException e) {
					Logger.getLogger(Server.class.getName()).log(Level.SEVERE, "stop failed", e);
				}
			}
		}).get();
		delivery.shutdown();
		delivery.awaitTermination(10, TimeUnit.SECONDS);
	}

	public static void main(String[] args) throws Exception {
		Properties settings = new Properties();
		FileInputStream in = new FileInputStream(args[0]);
		settings.load(in);
		in.close();
		System.setProperty("java.util.logging.SimpleFormatter.format", "%1$tT %4$s %3$s %5$s%6$s%n");
		Logger root = Logger.getLogger("");
		root.setLevel(Level.parse(settings.getProperty("log.level", "INFO")));
		root.getHandlers()[0].setLevel(root.getLevel());

		Server server = new Server(settings);
		System.out.println("started; requests: " + USAGE);
		BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
		for (String line = input.readLine(); line != null && !line.trim().equals("quit"); line = input.readLine()) {
			try {
				if (line.trim().length() > 0) {
					server.request(line);
				}
			} catch (Exception e) {
				System.out.println("skipped: " + e.getMessage() + "; requests: " + USAGE);
			}
		}
		server.stop();
		System.out.println("stopped");
		System.exit(0);
	}
}
