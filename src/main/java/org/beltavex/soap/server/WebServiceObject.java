/*
 * Builds and holds the run-time parts of one deployed service from its DeployInfo: a class loader
 * over the working folder, the parsed WSDL, and the handler, optional RBAC and provider instances
 * made by the SOAPEngine factories. All building happens in the constructor and the getters only
 * return what it made, so an object that constructs without an InvalidWSOException is complete.
 */
package org.beltavex.soap.server;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.wsdl.Definition;
import javax.wsdl.factory.WSDLFactory;
import javax.wsdl.xml.WSDLReader;
import javax.xml.rpc.encoding.TypeMappingRegistry;

import org.beltavex.soap.encoding.TypeMappingRegistryImpl;
import org.beltavex.soap.server.deploy.DeployInfo;
import org.beltavex.soap.server.handler.Handler;
import org.beltavex.soap.server.provider.Provider;
import org.beltavex.soap.server.rbac.RBAC;
import org.beltavex.soap.util.ClassLoaderUtils;
import org.beltavex.soap.util.i18n.Message;
import org.beltavex.soap.wsdd.Deployment;

/**
 * The run-time form of one deployed service: its class loader, WSDL, type mappings, handlers,
 * RBAC and provider, built from the WSAR's working folder and deployment descriptor.
 */
public class WebServiceObject {

	private String serviceName;

	private String workingPath;

	private ClassLoader classLoader;

	private Definition wsdlDefinition;

	/**
	 * Created with the object and not filled by the constructor.
	 */
	private TypeMappingRegistry typeMappingRegistry = new TypeMappingRegistryImpl();

	private List handlersList = new ArrayList();

	private RBAC rbac = null;

	private Provider provider;

	public WebServiceObject(DeployInfo deployInfo) throws InvalidWSOException {
		Deployment wsdd = deployInfo.getWSDDDeployment();
		serviceName = deployInfo.getServiceName();
		workingPath = deployInfo.getDestination().getPath();
		classLoader = ClassLoaderUtils.getWebServiceClassLoader(workingPath,
				WebServiceObject.class.getClassLoader());

		// The factories and the provider load the service's classes through the context class
		// loader.
		ClassLoader originClassLoader = Thread.currentThread().getContextClassLoader();
		// Swapped in before any factory call and put back in the finally block, so the calling
		// thread keeps its own loader even when building fails.
		Thread.currentThread().setContextClassLoader(classLoader);
		try {
			WSDLReader reader = WSDLFactory.newInstance().newWSDLReader();
			reader.setFeature("javax.wsdl.verbose", false);
			// The descriptor's WSDL file name is resolved against the working folder.
			wsdlDefinition = reader.readWSDL(new File(workingPath, wsdd.getWSDLFile()).getPath());

			SOAPEngine engine = SOAPEngine.getInstance();
			List wsddHandlers = wsdd.getHandlers();
			for (int i = 0; i < wsddHandlers.size(); i++) {
				org.beltavex.soap.wsdd.Handler wsddHandler = (org.beltavex.soap.wsdd.Handler) wsddHandlers.get(i);
				Handler handler = engine.getHandlerFactory().createHandler(wsddHandler.getType());
				// A handler type the factory doesn't know stops the whole build with its own
				// message.
				if (null == handler) {
					throw new InvalidWSOException(Message.getMessage(
							"unknownHandlerType", wsddHandler.getType()));
				}
				// Each handler learns its type before init sees its descriptor entry, and it is
				// listed in descriptor order.
				handler.setType(wsddHandler.getType());
				handler.init(wsddHandler);
				handlersList.add(handler);
			}
			// RBAC is optional: without an RBAC entry the field stays null, which getRBAC reports.
			if (null != wsdd.getRBAC()) {
				rbac = engine.getRBACFactory().createRBAC(wsdd.getRBAC().getType());
				rbac.init(wsdd.getRBAC());
			}
			provider = engine.getProviderFactory().createProvider(wsdd.getProvider().getType());
			provider.init(wsdd.getProvider());
		} catch (InvalidWSOException ex) {
			// Rethrown as is, so the handler error keeps its message instead of being wrapped
			// below.
			throw ex;
		} catch (Exception ex) {
			// Any other failure, whether WSDL parsing, a factory or an init, becomes one build
			// error that names the service and keeps the cause.
			throw new InvalidWSOException(Message.getMessage("ERR_WSO_build", serviceName), ex);
		} finally {
			Thread.currentThread().setContextClassLoader(originClassLoader);
		}
	}

	public ClassLoader getClassLoader() {
		return classLoader;
	}

	/** @return the handlers in descriptor order */
	public List getHandlersList() {
		// This is the live list, not a copy; ServiceManager calls cleanup on each entry when the
		// service is dropped.
		return handlersList;
	}

	public Provider getProvider() {
		return provider;
	}

	/** @return the service's RBAC, or null when it has none */
	public RBAC getRBAC() {
		return rbac;
	}

	public String getServiceName() {
		return serviceName;
	}

	public TypeMappingRegistry getTypeMappingRegistry() {
		return typeMappingRegistry;
	}

	public String getWorkingPath() {
		return workingPath;
	}

	public Definition getWSDLDefinition() {
		return wsdlDefinition;
	}
}
