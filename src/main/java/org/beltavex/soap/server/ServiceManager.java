package org.beltavex.soap.server;

import java.util.HashMap;
import java.util.List;

import org.beltavex.soap.server.deploy.DeployInfo;
import org.beltavex.soap.server.deploy.DeployManager;
import org.beltavex.soap.server.handler.Handler;
import org.beltavex.soap.util.i18n.Message;

/**
 * Holds the WebServiceObject of each deployed service. A WebServiceObject is built from the
 * service's deploy information on first use and kept until the service is undeployed.
 */
public class ServiceManager {

	/**
	 * Guarded by this instance's lock; every access is in a synchronized method.
	 */
	private HashMap webServiceObjects = new HashMap();

	public ServiceManager() {
	}

	public synchronized WebServiceObject getWebServiceObject(String serviceName)
			throws InvalidWSOException {
		WebServiceObject wso = (WebServiceObject) webServiceObjects.get(serviceName);
		// The build runs under the lock. Concurrent first calls for one service build a single
		// WebServiceObject, and calls for other services wait meanwhile.
		if (null == wso) {
			DeployInfo deployInfo = DeployManager.getInstance().getDeployInfo(serviceName);
			if (null == deployInfo) {
				// Nothing is cached for an unknown service, so a later deploy is found on the next
				// call.
				throw new InvalidWSOException(Message.getMessage(
						"ERR_SE_cannotFindService", serviceName));
			}
			wso = new WebServiceObject(deployInfo);
			webServiceObjects.put(serviceName, wso);
		}
		return wso;
	}

	/**
	 * Drops the service's WebServiceObject, so the next call builds a new one.
	 */
	public synchronized void removeWebServiceObject(String serviceName) {
		WebServiceObject wso = (WebServiceObject) webServiceObjects.remove(serviceName);
		if (null != wso) {
			// Handlers are cleaned up in descriptor order. A cleanup that throws skips the rest.
			List handlers = wso.getHandlersList();
			for (int i = 0; i < handlers.size(); i++) {
				((Handler) handlers.get(i)).cleanup();
			}
		}
	}
}
