/*
 * Brings up the embedded SOAP server in one init() call. It loads configuration, subscribes the
 * SOAPEngine singleton to DeployManager events, creates an EngineManager and registers it as a JMX
 * MBean, then starts the engine and initialises deployment. Any exception in this sequence is
 * logged and swallowed, so init() returns normally even when later steps never ran.
 */
package org.beltavex.soap.server;

import java.util.ArrayList;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;

import org.beltavex.soap.server.config.ConfigManager;
import org.beltavex.soap.server.deploy.DeployManager;
import org.beltavex.soap.server.management.EngineManager;
import org.beltavex.soap.util.logging.Log;
import org.beltavex.soap.util.logging.LogFactory;

public class EmbededWSServer implements WSServer {

    static Class embededWSServerClass;

    /**
     * Turns the checked ClassNotFoundException into an error so the lookup can be used inside the
     * static logger initializer.
     */
    static Class classForName(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException x) {
            throw new NoClassDefFoundError(x.getMessage());
        }
    }

	private EngineManager engineManager = null;

	// The class object is looked up lazily and cached before its name is taken.
	private static Log log = LogFactory.getLog(((embededWSServerClass == null) ? (embededWSServerClass = classForName("org.beltavex.soap.server.EmbededWSServer")) : embededWSServerClass).getName() );

	public EmbededWSServer() {
		super();
	}

	public EngineManager getEngineManager() {
		return engineManager;
	}

	public final String getVersion() {
		return "2.0";
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.beltavex.soap.server.WSServer#init()
	 */
	public void init() {
		try {
			ConfigManager configManager = ConfigManager.getInstance();
			configManager.load();

			SOAPEngine engine = SOAPEngine.getInstance();
			DeployManager deployManager = DeployManager.getInstance();
			// The engine is subscribed here, before deployManager.init() runs at the end of
			// init().
			deployManager.addDeployEventListener(engine);

			engineManager = new EngineManager();

			MBeanServer l_beanServer = null;
			// A null agent id asks JMX for every MBean server registered in this JVM.
			ArrayList serverList = MBeanServerFactory.findMBeanServer(null);

			// Reuse an existing MBean server if there is one, otherwise create a new one.
			if (null != serverList && 0 < serverList.size()) {
				l_beanServer = (MBeanServer) serverList.get(0);
			} else {
				l_beanServer = MBeanServerFactory.createMBeanServer();
			}

			// If this name is already registered, for example by an earlier init() that reused the
			// same server, registerMBean throws and engine start and deploy init are skipped.
			l_beanServer.registerMBean(engineManager, new ObjectName("ACT:service=ACTSOAPEngine"));

			engine.start();
			deployManager.init();
		} catch (Exception ex) {
			log.error(ex);
		} // catch..
	} // init..

} // EmbededWSServer..
