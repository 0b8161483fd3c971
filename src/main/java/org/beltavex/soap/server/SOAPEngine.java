package org.beltavex.soap.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.wsdl.Binding;
import javax.wsdl.BindingOperation;
import javax.wsdl.Definition;
import javax.wsdl.Input;
import javax.wsdl.Operation;
import javax.wsdl.Part;
import javax.wsdl.extensions.UnknownExtensibilityElement;
import javax.wsdl.extensions.schema.Schema;
import javax.wsdl.extensions.soap.SOAPBinding;
import javax.wsdl.extensions.soap.SOAPOperation;
import javax.xml.namespace.QName;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import org.beltavex.soap.server.config.ConfigManager;
import org.beltavex.soap.server.deploy.DeployEventListener;
import org.beltavex.soap.server.deploy.DeployException;
import org.beltavex.soap.server.deploy.DeployInfo;
import org.beltavex.soap.server.exception.ExceptionHandler;
import org.beltavex.soap.server.exception.ExceptionHandlerFactory;
import org.beltavex.soap.server.handler.Handler;
import org.beltavex.soap.server.handler.HandlerFactory;
import org.beltavex.soap.server.provider.Provider;
import org.beltavex.soap.server.provider.ProviderFactory;
import org.beltavex.soap.server.rbac.RBAC;
import org.beltavex.soap.server.rbac.RBACFactory;
import org.beltavex.soap.server.transport.Transport;
import org.beltavex.soap.server.transport.TransportContext;
import org.beltavex.soap.server.transport.TransportException;
import org.beltavex.soap.server.transport.TransportFactory;
import org.beltavex.soap.util.TMConstants;
import org.beltavex.soap.util.XMLUtils;
import org.beltavex.soap.util.i18n.Message;
import org.beltavex.soap.util.logging.Log;
import org.beltavex.soap.util.logging.LogFactory;
import org.beltavex.soap.wsdd.Deployment;
import org.beltavex.soap.wsdd.Parameter;
import org.beltavex.soap.wsdd.Transports;
import org.w3c.dom.Element;

/**
 * The SOAPEngine engine.
 * This class is core of the ACT-SOAP platform; it provides finite state machine
 * to control the invoking process of one WebService object.
 * Singleton!
 */
public class SOAPEngine implements DeployEventListener {
	////////////////////////////////////////////////////////////////////////////
	// public static
	public static final int SOAPENGINE_STATE_RUNNING = 1;
	/**
	 * Negative values are the stopping and stopped states, positive ones accept or hold
	 * invocations, and zero is the transient starting state set only inside start().
	 */
	public static final int SOAPENGINE_STATE_STARTING = 0;
	public static final int SOAPENGINE_STATE_STOPING = -1;
	public static final int SOAPENGINE_STATE_STOPPED = -2;
	public static final int SOAPENGINE_STATE_SUSPEND = 2;

	////////////////////////////////////////////////////////////////////////////
	// private static
	/** Capsulate ClassNotFoundException */
	static Class soapEngineClass;

	/** Logger instance */
	private static Log log = LogFactory.getLog(
			(soapEngineClass == null
					? (soapEngineClass = loadClass("org.beltavex.soap.server.SOAPEngine"))
					: soapEngineClass)
					.getName());

	/**
	 * Singleton instance
	 */
	private static SOAPEngine soapEngine = null;

	////////////////////////////////////////////////////////////////////////////
	// private

	/** Exception handler factory */
	private ExceptionHandlerFactory exceptionHandlerFactory;
	/** Handler factory*/
	private HandlerFactory handlerFactory;
	/** URL pattern to webservice name Mapping collection*/
	private HashMap messageEntries;
	/** Provider factory */
	private ProviderFactory providerFactory;
	/** RBAC factory */
	private RBACFactory rbacFactory;
	/** ServiceManager instance */
	private ServiceManager serviceManager;

	/** Web service engine state */
	private int soapEngineState = SOAPENGINE_STATE_STOPPED;
	/** Transport factory */
	private TransportFactory transportFactory;

	/******************************************************************************
	 * Constructor
	 *****************************************************************************/
	/**
	 * Constructor.
	 * Singleton!!
	 */
	private SOAPEngine() {
		// Every factory stays null until start() succeeds, so invoke() and the getters must not be
		// used while the state is STOPPED.
		serviceManager = null;
		exceptionHandlerFactory = null;
		providerFactory = null;
		handlerFactory = null;
		rbacFactory = null;
		transportFactory = null;
		// Maps each deployed URL pattern to a service name; onDeploy, onUndeploy and invoke() lock
		// on this map, but the lookup in getWSDLDefination() does not.
		messageEntries = new HashMap();
	}

	////////////////////////////////////////////////////////////////////////////
	// static

	/**
	 * Capsulate the ClassNotFoundException
	 */
	static Class loadClass(String className) {
		try {
			// Used by the static logger initialiser, so a missing class surfaces as
			// NoClassDefFoundError during class loading instead of as a checked exception.
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	/********************************************************************************
	 * Method for private use
	 ********************************************************************************/
	/**
	 * Get the first BindingOperation match the invoking parameters
	 * @param messageContext MessageContext
	 * @throws SOAPEngineException
	 * @return BindingOperation
	 */
	private BindingOperation getBindingOperation(MessageContext messageContext)
			throws SOAPEngineException {
		SOAPElement firstSOAPElement = getFirstElementInBody(messageContext
				.getRequestMessage());

		// The operation is picked by the local name of the first body element alone, so its
		// namespace plays no part in the match.
		String operationName = firstSOAPElement.getElementName().getLocalName();

		List parameterElements = getSOAPParameterElements(firstSOAPElement);

		List operations = getBindingOperations(messageContext
				.getWSDLDefinition());

		String soapBindingStyle = getSOAPBindingStyle(messageContext
				.getWSDLDefinition());

		for (int i = 0; i < operations.size(); i++) {
			BindingOperation bindingOperation = (BindingOperation) operations
					.get(i);

			// Operations are tried in binding order and the first acceptable one wins, so for rpc
			// style an overloaded name resolves to the first overload whose parameters match.
			if (bindingOperation.getName().equals(operationName)) {
				String style = getOperationStyle(soapBindingStyle,
						bindingOperation);

				// Document style accepts on name alone and never looks at the parameters; rpc
				// style also has to match the parameter count and types.
				if (style.equals("document")) {
					//As long as operation name match it is ok.
					return bindingOperation;
				} else {
					if (isMatchedOperation(bindingOperation.getOperation(),
							parameterElements, messageContext
							.getWSDLDefinition())) {
						return bindingOperation;
					}
				}
			}
		}

		// A null return is passed on to setBindingOperation unchanged; invoke() does not reject it
		// before the RBAC and Provider run.
		return null;
	}

	/**
	 * Get the BindingOperations according to the wsdl content.
	 * @param definition Definition
	 * @throws SOAPEngineException
	 * @return List
	 */
	private List getBindingOperations(Definition definition)
			throws SOAPEngineException {
		if (definition == null) {
			throw new SOAPEngineException(Message
					.getMessage("nullDefinition"));
		}

		// A definition with no bindings is rejected here, and getSOAPBindingStyle relies on this
		// check having already run.
		if (!definition.getBindings().values().iterator().hasNext()) {
			throw new SOAPEngineException(Message
					.getMessage("wsdlFileException"));
		}

		// Only the first binding in the map's iteration order is used, so a WSDL with several
		// bindings exposes just that one.
		Binding binding = (Binding) definition.getBindings().values()
				.iterator().next();

		List list = binding.getBindingOperations();

		return list;
	}

	/**
	 * Get the engine state.
	 * @return int   0 for starting,
	 *               1 for running,
	 *               2 for suspend,
	 *              -1 for stoping,
	 *              -2 for stopped.
	 */
	public int getEngineState() {
		return soapEngineState;
	}

	/**
	 * Get the first SOAPElement in SOAPBody; if there is no SOAPElement, throw an exception.
	 * @param requestMessage SOAPMessage
	 * @throws SOAPEngineException
	 * @return SOAPElement
	 */
	private SOAPElement getFirstElementInBody(SOAPMessage requestMessage)
			throws SOAPEngineException {
		SOAPBody soapBody = null;

		try {
			soapBody = requestMessage.getSOAPBody();
		} catch (SOAPException ex) {
			throw new SOAPEngineException(Message
					.getMessage("javaSOAPException", ex
							.getMessage()), ex);
		}

		// Text and other non-element children, such as whitespace, are skipped so that only a real
		// element counts as the operation.
		for (Iterator iterator = soapBody.getChildElements();
			 iterator.hasNext();) {
			Object obj = iterator.next();

			if (obj instanceof SOAPElement) {
				return (SOAPElement) obj;
			}
		}

		throw new SOAPEngineException(Message
				.getMessage("noSOAPElementInSOAPBody"));
	}

	/**
	 * Get the HandlerFactory.
	 * @return HandlerFactory return the registered HandlerFactory.
	 */
	public HandlerFactory getHandlerFactory() {
		return handlerFactory;
	}

	/**
	 * Get the singleton instance of the class.
	 * To create one instance and return them.
	 * @return SOAPEngine
	 */
	public static SOAPEngine getInstance() {
		// Lazy creation without synchronisation; two threads racing on the first call could each
		// build a separate engine.
		if (null == soapEngine) {
			soapEngine = new SOAPEngine();
		}

		return soapEngine;
	}

	/**
	 * get the style of the operation
	 * @param soapBindingStyle String
	 * @param bindingOperation BindingOperation
	 * @return String
	 */
	private String getOperationStyle(String soapBindingStyle,
									 BindingOperation bindingOperation) {
		// Assumes the first extensibility element of the operation is a soap:operation; any other
		// element type fails this cast.
		SOAPOperation soapOperation = (SOAPOperation) bindingOperation
				.getExtensibilityElements().get(0);

		// Precedence is operation style, then binding style, then "document" when neither is
		// given.
		String style = "document";

		if (null != soapOperation.getStyle()) {
			style = soapOperation.getStyle();
		} else if (null != soapBindingStyle) {
			style = soapBindingStyle;
		}

		return style;
	}

	/**
	 * Get the ProviderFactory.
	 * @return ProviderFactory
	 */
	public ProviderFactory getProviderFactory() {
		return providerFactory;
	}

	/**
	 * Get the RBACFactory.
	 * @return RBACFactory
	 */
	public RBACFactory getRBACFactory() {
		return rbacFactory;
	}

	/**
	 * Get the binding style come from the soap:binding; this method only retrieves the first
	 * soap:binding.
	 * @param definition WSDL Definition
	 * @throws SOAPEngineException
	 * @return String
	 */
	private String getSOAPBindingStyle(Definition definition)
			throws SOAPEngineException {
		Binding binding = (Binding) definition.getBindings().values()
				.iterator().next();

		// An empty binding is rejected here; a first element that is not a soap:binding would
		// still fail the cast below.
		if (1 > binding.getExtensibilityElements().size()) {
			throw new SOAPEngineException(Message
					.getMessage("wsdlFileException"));
		}

		SOAPBinding soapBinding = (SOAPBinding) binding
				.getExtensibilityElements().get(0);

		return soapBinding.getStyle();
	}

	/**
	 * Get the parameter SOAPElements (the child elements of the operation element).
	 * @param firstSOAPElement SOAPElement
	 * @return List
	 */
	private List getSOAPParameterElements(SOAPElement firstSOAPElement) {
		Iterator iterator = firstSOAPElement.getChildElements();
		List list = new ArrayList();

		while (iterator.hasNext()) {
			Object obj = iterator.next();

			if (obj instanceof SOAPElement) {
				list.add((SOAPElement) obj);
			}
		}

		return list;
	}

	/**
	 * Get service manager
	 * @return ServiceManager
	 */
	public ServiceManager getServiceManager() {
		return serviceManager;
	}

	/**
	 * Get the WSDL Definition of the service mapped to the request URL.
	 * @param requestURL String
	 * @throws SOAPEngineException
	 * @return Definition
	 */
	public Definition getWSDLDefination(String requestURL)
			throws SOAPEngineException {
		// Only the RUNNING state serves WSDL, so a suspended engine refuses these requests as
		// well.
		if (soapEngineState != SOAPENGINE_STATE_RUNNING) {
			throw new SOAPEngineException(Message
					.getMessage("ERR_SE_cannotInvoke"));
		}

		// The map key must equal the request URL exactly; the stored pattern is not used for any
		// wildcard or prefix matching.
		String serviceName = (String) messageEntries.get(requestURL);

		if (null == serviceName) {
			throw new SOAPEngineException(Message
					.getMessage("ERR_SE_cannotFindService", requestURL));
		}

		try {
			WebServiceObject wso = serviceManager
					.getWebServiceObject(serviceName);

			return wso.getWSDLDefinition();
		} catch (InvalidWSOException ex) {
			throw new SOAPEngineException(ex);
		}
	}

	/**
	 * to process the TransportContext
	 * @param transportContext TransportContext
	 * @throws TransportException
	 * @throws SOAPEngineException
	 * @return TransportContext
	 */
	public TransportContext invoke(TransportContext transportContext)
			throws TransportException, SOAPEngineException {
		ClassLoader originClassLoader = Thread.currentThread()
				.getContextClassLoader();
		// A stopped engine has no transport or exception handlers, so the state is checked first.
		if (soapEngineState != SOAPENGINE_STATE_RUNNING) {
			throw new SOAPEngineException(Message
					.getMessage("ERR_SE_cannotInvoke"));
		}
		Transport transport = transportFactory.createTransport(transportContext
				.getProtocolName());
		MessageContext messageContext = new MessageContext();

		try {
			// Get the service name according to the request url.
			String requestURL = transportContext.getRequestURL();
			String serviceName;
			synchronized (messageEntries) {
			Iterator iter = messageEntries.keySet().iterator();
			if (iter != null) {
				while (iter.hasNext()) {
					Object obj = iter.next();
					System.err.println(obj + "--------"
							+ messageEntries.get(obj));
				}
			}
			serviceName = (String) messageEntries.get(requestURL);
			}

			if (null == serviceName) {
				throw new SOAPEngineException(Message
						.getMessage("ERR_SE_cannotFindService",
									requestURL));
			}

			// Get the WebServiceObject.
			WebServiceObject wso = serviceManager
					.getWebServiceObject(serviceName);

			// Service classes are loaded through the service's own loader during the call; the
			// finally block restores the caller's loader.
			Thread.currentThread().setContextClassLoader(wso.getClassLoader());

			messageContext.setWebServiceObject(wso);

			// Let the transport build the request message.
			transport.process(transportContext, messageContext);
			System.err.println(messageContext.getRequestMessage().toString());

			// Run all Handlers of the WSO in order.
			List handersList = wso.getHandlersList();

			// Handlers run in list order on the request and in reverse order on the response, so
			// each handler's post-processing is nested inside the later ones.
			for (int i = 0; i < handersList.size(); i++) {
				Handler handler = (Handler) handersList.get(i);

				handler.process(messageContext);
			}

			// Find the BindingOperation matching the request.
			BindingOperation bindingOperation = getBindingOperation(messageContext);

			messageContext.setBindingOperation(bindingOperation);

			// For the WSO, invoke the RBAC.
			RBAC rbac = wso.getRBAC();

			// A service without an RBAC skips access control; one with an RBAC runs it after the
			// operation is known and before the provider runs.
			if (null != rbac) {
				rbac.process(messageContext);
			}

			// For the WSO, invoke the Provider.
			Provider provider = wso.getProvider();

			provider.process(messageContext);

			// Post-process all Handlers in reverse order.
			for (int i = handersList.size() - 1; 0 <= i; --i) {
				Handler handler = (Handler) handersList.get(i);

				handler.postProcess(messageContext);
			}
		} catch (Exception ex) {
			// Any failure is handed to the exception handler that matches its type; the transport
			// still sends whatever response the handler has put in the message context.
			processException(ex, messageContext);
		} finally {
			Thread.currentThread().setContextClassLoader(originClassLoader);
		}

		// Let the transport send the response.
		transport.postProcess(transportContext, messageContext);

		return transportContext;
	}

	/**
	 * Check whether the SOAPElements array match the schema.
	 * @param parameterElement SOAPElement
	 * @param partType QName
	 * @param wsdlDefinition Definition
	 * @return boolean
	 */
	private boolean isArrayTypeMatch(SOAPElement parameterElement,
									 QName partType, Definition wsdlDefinition) {
		List schemas = (null == wsdlDefinition.getTypes()) ? null
				: wsdlDefinition.getTypes().getExtensibilityElements();

		// A schema with no matching complex array type returns false, so the caller falls back to
		// comparing the exact types.
		if (schemas == null) {
			return false;
		} else {
			for (Iterator i = schemas.iterator(); i.hasNext(); ) {
				//Get schema element: wsdl4j gives a Schema for xsd:schema, else an unknown element
				Object schemaExtElement = i.next();
				Element schemaElement = (schemaExtElement instanceof Schema) ? ((Schema) schemaExtElement).getElement()
						: (schemaExtElement instanceof UnknownExtensibilityElement) ? ((UnknownExtensibilityElement) schemaExtElement).getElement() : null;

				//The element is a schema
				if (null == schemaElement || !"schema".equals(schemaElement.getLocalName())) {
					continue;
				}

				String targetNamespace = schemaElement
						.getAttribute("targetNamespace");

				Vector children = XMLUtils.getChildElementsByNS(schemaElement,
						"http://www.w3.org/2001/XMLSchema",
						"complexType");

				if (children == null) {
					continue;
				}
				for (int j = 0; j < children.size(); ++j) {
					Element complexElement = (Element) children.get(j);
					String typeName = complexElement
							.getAttribute("name");
					QName typeQName = new QName(targetNamespace, typeName);

					if (partType.equals(typeQName)) {
						//Get the restriction.
						Element complexContent = XMLUtils
								.getFirstChildElement(complexElement);

						if (complexContent == null) {
							continue;
						}

						Element restriction = XMLUtils
								.getFirstChildElement(complexContent);

						if (restriction == null) {
							continue;
						}
						//Get the attribute(arrayType).
						Element attribute = XMLUtils
								.getFirstChildElement(restriction);

						if (attribute == null) {
							continue;
						}
						//Get the arrayType attribute in SOAPEnv:Array.
						String soapArrayType = parameterElement
								.getAttributeValue(TMConstants.NAME_SOAPENCARRAY_TYPE);
						String soapPrefix = XMLUtils
								.getPrefixFromQName(soapArrayType);
						String soapLocalPart = XMLUtils
								.getLocalPartFromQName(soapArrayType);

						// Strips the dimension suffix, so "xsd:string[3]" becomes "string" and
						// arrays of any length compare equal.
						soapLocalPart = soapLocalPart.substring(0,
								soapLocalPart.lastIndexOf('['));

						String soapURI = parameterElement
								.getNamespaceURI(soapPrefix);
						QName soapArrayTypeQName = new QName(soapURI,
								soapLocalPart);
						//Get the arrayType attribute from WSDL
						String wsdlArrayType = attribute
								.getAttributeNS(
								"http://schemas.xmlsoap.org/wsdl/",
								"arrayType");
						String wsdlPrefix = XMLUtils
								.getPrefixFromQName(wsdlArrayType);
						String wsdlLocalPart = XMLUtils
								.getLocalPartFromQName(wsdlArrayType);

						// Same stripping for the WSDL side, for example "xsd:int[]" becomes "int";
						// a value with no '[' throws StringIndexOutOfBoundsException.
						wsdlLocalPart = wsdlLocalPart.substring(0,
								wsdlLocalPart.lastIndexOf('['));
						//Get the nameapace from the schema
						String wsdlURI = wsdlDefinition.getNamespace(wsdlPrefix);
						QName wsdlArrayTypeQName = new QName(wsdlURI,
								wsdlLocalPart);
						//Compare the arrayType of WSDL and SOAPENV:Array
						if (soapArrayTypeQName.equals(wsdlArrayTypeQName)) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * Check whether the BindingOperation match the operation; for rpc style SOAP only.
	 * @param operation Operation
	 * @param parameterElements List
	 * @param wsdlDefinition Definition
	 * @throws SOAPEngineException
	 * @return boolean
	 */
	private boolean isMatchedOperation(Operation operation,
									   List parameterElements, Definition wsdlDefinition
	)
			throws SOAPEngineException {
		Input input = operation.getInput();
		javax.wsdl.Message inputMessage = input.getMessage();

		List parts = inputMessage.getOrderedParts(operation
				.getParameterOrdering());

		// Parameters are matched by position, so their count must equal the number of parts in
		// parameter order.
		if (parts.size() != parameterElements.size()) {
			return false;
		}

		for (int j = 0; j < parts.size(); j++) {
			SOAPElement parameterElement = (SOAPElement) parameterElements.get(j);

			if (null == parameterElement) {
				return false;
			}

			// Each parameter must carry an xsi:type attribute; an rpc request without it cannot be
			// compared with the part type.
			String parameterType = parameterElement
					.getAttributeValue(TMConstants.NAME_XSITYPE);
			String parameterTypePrefix = XMLUtils
					.getPrefixFromQName(parameterType);
			String parameterTypeLocalPart = XMLUtils
					.getLocalPartFromQName(parameterType);
			String parameterTypeURI = parameterElement
					.getNamespaceURI(parameterTypePrefix);

			QName paramType = new QName(parameterTypeURI, parameterTypeLocalPart);

			Part part = (Part) parts.get(j);
			QName partType = part.getTypeName();

			//when part type is the soap array type
			if (TMConstants.SOAP_ARRAY.equals(paramType)) {
				if (isArrayTypeMatch(parameterElement, partType, wsdlDefinition)) {
					// A matching SOAP array accepts the whole operation at once, and any
					// parameters after it go unchecked.
					return true;
				}
			}
			if (!paramType.equals(partType)) {
				return false;
			}
		}

		return true;
	}

	/**
	 * On deploy web service event
	 * @param deployInfo DeployInfo Web service deployment information
	 * @throws DeployException
	 */
	public void onDeploy(DeployInfo deployInfo) throws DeployException {
		String serviceName = deployInfo.getServiceName();

		Deployment wsddDeployment = deployInfo.getWSDDDeployment();
		Transports transports = wsddDeployment.getTransports();

		if (null == transports) {
			throw new DeployException(Message
					.getMessage("ERR_SE_noWSDD"));
		}

		List vecTransport = transports.getAllTransport();

		if (0 == vecTransport.size()) {
			throw new DeployException(Message
					.getMessage("ERR_SE_noWSDD"));
		}

		for (int i = 0; i < vecTransport.size(); i++) {
			org.beltavex.soap.wsdd.Transport transport = (org.beltavex.soap.wsdd.Transport) vecTransport.get(i);
			// Every transport must declare a URLPattern parameter, or getValue() fails on null.
			Parameter parameter = transport.getParameter("URLPattern");
			String urlPattern = parameter.getValue();

			synchronized (messageEntries) {
				// put to the hash map.
				messageEntries.put(urlPattern, serviceName);
			}
		}
	}

	/**
	 * On undeploy web service event.
	 * @param deployInfo Web service deployment information
	 * @throws DeployException
	 */
	public void onUndeploy(DeployInfo deployInfo) throws DeployException {
		String serviceName = deployInfo.getServiceName();

		// remove the all entry from the entries.
		synchronized (messageEntries) {
			// Removing entries through the values iterator deletes every URL pattern mapped to
			// this service.
			Iterator itr = messageEntries.values().iterator();

			while (itr.hasNext()) {
				String strServiceName = (String) itr.next();

				if (strServiceName.equals(serviceName)) {
					itr.remove();
				}
			}
		}

		// if serviceManager is not exist, then return;
		if (serviceManager != null) {
			// removet to serviceManager.
			serviceManager.removeWebServiceObject(serviceName);
		}
	}

	/**
	 * Process the specified exception.
	 * @param ex Exception the exception to be process.
	 * @param messageContext MessageContext
	 */
	private void processException(Exception ex, MessageContext messageContext) {
		ExceptionHandler exHandler = exceptionHandlerFactory
				.getExceptionHandler(ex);

		exHandler.process(ex, messageContext);
	}

	/**
	 * Start this element.
	 * Start and initial all the factories and manager.
	 * @throws SOAPEngineException
	 */
	public void start() throws SOAPEngineException {
		log.info(Message.getMessage("INFO_SE_starting"));

		// A start is allowed only from STOPPED; a failed start returns the state to STOPPED, so
		// start() can be called again.
		if (soapEngineState != SOAPENGINE_STATE_STOPPED) {
			throw new SOAPEngineException(Message
					.getMessage("ERR_SE_cannotStart"));
		}

		try {
			soapEngineState = SOAPENGINE_STATE_STARTING;

			// create the serviceManager
			serviceManager = new ServiceManager();

			// get the ConfigManager, and load the configuration.
			ConfigManager configManager = ConfigManager.getInstance();

			// The return value is ignored, so this call only checks that the configuration file
			// parses; it fails early on a bad file.
			XMLUtils
					.getElementFromFile(configManager.getConfigFileName());

			// get all config.
			HashMap configEHF = configManager.getExceptionHandlerFactory();
			HashMap configPF = configManager.getProviderFactory();
			HashMap configRF = configManager.getRBACFactory();
			HashMap configHF = configManager.getHandlerFactory();
			HashMap configTF = configManager.getTransportFactory();

			Iterator iterator = null;

			// register all exception handler.
			exceptionHandlerFactory = new ExceptionHandlerFactory();

			for (iterator = configEHF.entrySet().iterator();
				 iterator.hasNext(); ) {
				Map.Entry entry = (Map.Entry) iterator.next();

				exceptionHandlerFactory.registerExceptionHandler(
						(String) entry.getKey(), (String) entry.getValue());
			}

			//register the providers
			providerFactory = ProviderFactory.newInstance();

			for (iterator = configPF.entrySet().iterator();
				 iterator.hasNext(); ) {
				Map.Entry entry = (Map.Entry) iterator.next();

				providerFactory.registerProvider(
						(String) entry.getKey(), (String) entry.getValue());
			}

			//register all RBAC
			rbacFactory = RBACFactory.newInstance();

			for (iterator = configRF.entrySet().iterator();
				 iterator.hasNext(); ) {
				Map.Entry entry = (Map.Entry) iterator.next();

				rbacFactory.registerRBAC(
						(String) entry.getKey(), (String) entry.getValue());
			}

			//register all handlers
			handlerFactory = HandlerFactory.newInstance();

			for (iterator = configHF.entrySet().iterator();
				 iterator.hasNext(); ) {
				Map.Entry entry = (Map.Entry) iterator.next();

				handlerFactory.registerHandler((String) entry.getKey(),
											   (String) entry.getValue());
			}

			//register all transport plugins.
			transportFactory = TransportFactory.newInstance();

			for (iterator = configTF.entrySet().iterator();
				 iterator.hasNext(); ) {
				Map.Entry entry = (Map.Entry) iterator.next();

				transportFactory.registerTransport((String) entry.getKey(),
												   (String) entry.getValue());
			}

			//mark the engine as running
			soapEngineState = SOAPENGINE_STATE_RUNNING;

			log.info(Message.getMessage("INFO_SE_startSuccess"));
		} catch (Exception ex) {
			soapEngineState = SOAPENGINE_STATE_STOPPED;
			throw new SOAPEngineException(Message
					.getMessage("ERR_SE_wrongStart"), ex);
		}
	}

	/**
	 * Stop all web services.
	 * @throws SOAPEngineException
	 */
	public void stop() throws SOAPEngineException {
		if ((soapEngineState == SOAPENGINE_STATE_RUNNING)
				|| (soapEngineState == SOAPENGINE_STATE_SUSPEND)) {
			soapEngineState = SOAPENGINE_STATE_STOPING;

			// disable the serviceManager
			serviceManager = null;

			// rbacFactory is not cleared and the URL mappings are kept, so a later start() reuses
			// mappings that point to services the new ServiceManager does not hold.
			exceptionHandlerFactory = null;
			providerFactory = null;
			handlerFactory = null;
			transportFactory = null;

			soapEngineState = SOAPENGINE_STATE_STOPPED;
		} else {
			throw new SOAPEngineException(Message
					.getMessage("ERR_SE_cannotStop"));
		}
	}

	/**
	 * Suspend all web services invocation by changing the current state.
	 * @throws SOAPEngineException
	 */
	public void suspend() throws SOAPEngineException {
		// Only a RUNNING engine may be suspended; nothing shown here returns it to RUNNING except
		// a stop followed by a new start.
		if (soapEngineState == SOAPENGINE_STATE_RUNNING) {
			soapEngineState = SOAPENGINE_STATE_SUSPEND;
		} else {
			// throws exception
			throw new SOAPEngineException(Message
					.getMessage("ERR_SE_cannotSuspend"));
		}
	}
} // end of class
