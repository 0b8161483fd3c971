/*
 * Sends one JAX-RPC dynamic call as a SAAJ SOAP request and turns the response into a return
 * value. invoke first runs setInfoFromPorts, which only acts when the Service has a WSDL binding
 * service: it picks the port, endpoint, port type, operation, SOAPAction, encoding and the
 * parameter and return descriptions. Then consReqMsg builds the envelope from properties, headers,
 * parameters and attachments. sendReqMsg passes the message through the port's handler chain and
 * posts it over a SOAPConnection, and handleResMsg deserializes the first result element. Without
 * a binding service, the caller must declare parameters and the return type and set the endpoint
 * before invoking.
 */
package org.beltavex.soap.client;

import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

import javax.activation.DataHandler;
import javax.wsdl.Binding;
import javax.wsdl.BindingInput;
import javax.wsdl.BindingOperation;
import javax.wsdl.Operation;
import javax.wsdl.Part;
import javax.wsdl.Port;
import javax.wsdl.PortType;
import javax.wsdl.extensions.soap.SOAPAddress;
import javax.wsdl.extensions.soap.SOAPOperation;
import javax.xml.namespace.QName;
import javax.xml.rpc.JAXRPCException;
import javax.xml.rpc.ParameterMode;
import javax.xml.rpc.encoding.TypeMapping;
import javax.xml.rpc.soap.SOAPFaultException;
import javax.xml.soap.AttachmentPart;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.Name;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPBodyElement;
import javax.xml.soap.SOAPConnection;
import javax.xml.soap.SOAPConnectionFactory;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFault;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPHeaderElement;
import javax.xml.soap.SOAPMessage;

import org.beltavex.soap.client.handler.HandlerChain;
import org.beltavex.soap.client.handler.HandlerRegistry;
import org.beltavex.soap.encoding.DeserializationContextImpl;
import org.beltavex.soap.encoding.DeserializerImpl;
import org.beltavex.soap.encoding.SerializationContextImpl;
import org.beltavex.soap.encoding.SerializerImpl;
import org.beltavex.soap.encoding.TypeMappingException;
import org.beltavex.soap.encoding.TypeMappingImpl;
import org.beltavex.soap.util.JavaUtils;
import org.beltavex.soap.util.SOAPUtils;
import org.beltavex.soap.util.TMConstants;
import org.beltavex.soap.util.i18n.Message;

/**
 * invoke, recycle and the worker thread of invokeOneWay all lock the instance, so one Call runs
 * one exchange at a time; the setters are not synchronized.
 */
public class Call implements javax.xml.rpc.Call {
	/**
	 * 附件列表
	 */
	private List attachments = null;

	/**
	 * Header elements added by addRequestHeader; null until the first one, and kept for every
	 * later request until recycle.
	 */
	private List headers = null;

	/**
	 * Carries the request and response messages, endpoint, type mapping and copied properties to
	 * the handlers; recycle replaces it with an empty one.
	 */
	private MessageContext msgContext = new MessageContext();

	/**
	 * WSDL operation matched by bindingOperation; while it is non-null no new match is searched,
	 * until recycle or setOperation changes it.
	 */
	private Operation operation = null;

	/**
	 * Its local part must equal a WSDL operation name; an empty namespace may be filled from the
	 * soap:body namespace.
	 */
	private QName operationName = null;

	/**
	 * Rebuilt by each handleResMsg, mapping the result element's local name to its value for the
	 * last call only.
	 */
	private HashMap outputParams = new HashMap(10);

	private List outputValues = new Vector(10);

	/**
	 * True only when there is no binding service; while false, addParameter and setReturnType
	 * throw, and setParasAndRettype sets it false after reading the WSDL.
	 */
	private boolean paramAndRettypeNeed = true;

	/**
	 * Parameter names in the order added; writeParameters pairs params[i] with entry i and looks
	 * its description up in parameters.
	 */
	private List parameterOrder = new ArrayList(10);

	private HashMap parameters = new HashMap(10);

	/**
	 * Only the local part is used to find the WSDL port; while null, setInfoFromPorts tries every
	 * port.
	 */
	private QName portName = null;

	private QName portTypeName = null;
   
	/**
	 * Holds only names accepted by setProperty, except that setSOAPAction writes the SOAPAction
	 * entries directly.
	 */
	private HashMap properties = new HashMap(7);

	/**
	 * A null xml type here makes handleResMsg skip deserialization and return null.
	 */
	protected ParamDescription returnType = new ParamDescription();

	private Service service = null;

	/**
	 * Set by setTargetEndpointAddress or the first soap:address of the chosen port; invoke throws
	 * if it is still null.
	 */
	private URL serviceEndpointAdd = null;

	/**
	 * Type mapping for the current encoding style, refreshed by setProperty and filled lazily by
	 * getTypeMapping.
	 */
	private TypeMapping typeMap = null;

	/**
	 * Supported property names mapped to the exact class their values must have; setProperty
	 * compares with equals, so no other class is accepted.
	 */
	private static HashMap validPropertyNameAndType = new HashMap(7);

	/**
	 * Class objects filled lazily through classForName on first use and reused afterwards.
	 */
	static Class dataHandlerArrayClass;
	static Class booleanClass;
	static Class stringClass;

	static {
		// Registers seven properties: username, password, encoding style, operation style and
		// SOAPAction URI take a String; session maintain and SOAPAction use take a Boolean.
		validPropertyNameAndType.put("javax.xml.rpc.security.auth.username",
				stringClass == null ? (stringClass = classForName("java.lang.String")): stringClass);
		validPropertyNameAndType.put("javax.xml.rpc.security.auth.password",
				stringClass == null ? (stringClass = classForName("java.lang.String")): stringClass);
		validPropertyNameAndType.put("javax.xml.rpc.session.maintain",
				booleanClass == null ? (booleanClass = classForName("java.lang.Boolean")): booleanClass);
		validPropertyNameAndType.put("javax.xml.rpc.encodingstyle.namespace.uri",
				stringClass == null ? (stringClass = classForName("java.lang.String")): stringClass);
		validPropertyNameAndType.put("javax.xml.rpc.soap.operation.style",
				stringClass == null ? (stringClass = classForName("java.lang.String")): stringClass);
		validPropertyNameAndType.put("javax.xml.rpc.soap.http.soapaction.use",
				booleanClass == null ? (booleanClass = classForName("java.lang.Boolean")): booleanClass);
		validPropertyNameAndType.put("javax.xml.rpc.soap.http.soapaction.uri",
				stringClass == null? (stringClass = classForName("java.lang.String")): stringClass);
	}

	/**
	 * Setting the encoding style here also picks typeMap from the service's registry; a
	 * WSDL-backed service switches parameter and return declaration off.
	 */
	protected Call(Service _service) {
		service = _service;
		setProperty("javax.xml.rpc.encodingstyle.namespace.uri", "http://schemas.xmlsoap.org/soap/encoding/");
		if (null != service.getBindingService()) {
			paramAndRettypeNeed = false;
		}
	}

	/**
	 * With no service, setProperty creates one through ServiceFactory with an empty QName so that
	 * a type mapping can be looked up.
	 */
	protected Call() {
		setProperty("javax.xml.rpc.encodingstyle.namespace.uri", "http://schemas.xmlsoap.org/soap/encoding/");
	}

	/**
	 * A repeated name replaces its map entry but is appended to parameterOrder again.
	 */
	private void addParameter(ParamDescription paramDesc) {
		parameters.put(paramDesc.getParamName(), paramDesc);
		parameterOrder.add(paramDesc.getParamName());
	}

	/**
	 * @param paramName 参数名
	 * @param xmlType 参数的xml类型
	 * @param parameterMode 参数传递方式
	 */
	public final void addParameter(String paramName, QName xmlType, ParameterMode parameterMode) {
		// Rejected when the parameters come from the WSDL.
		if (!isParameterAndReturnSpecRequired(operationName)) {
			throw new JAXRPCException(Message.getMessage("ERR_Call_methodCallErr", "addParameter"));
		}
		// With no java type, writeParameters later takes it from the argument's class, or from the
		// type mapping when the argument is null.
		ParamDescription paramDesc = new ParamDescription(paramName, parameterMode, xmlType, null);
		addParameter(paramDesc);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.xml.rpc.Call#addParameter(java.lang.String,
	 * javax.xml.namespace.QName, java.lang.Class,
	 * javax.xml.rpc.ParameterMode)
	 */
	public final void addParameter(String paramName, QName xmlType, Class javaType, ParameterMode parameterMode) {
		if (!isParameterAndReturnSpecRequired(operationName)) {
			throw new JAXRPCException(Message.getMessage("ERR_Call_methodCallErr", "addParameter"));
		}
		ParamDescription paramDesc = new ParamDescription(paramName, parameterMode, xmlType, javaType);
		addParameter(paramDesc);
	}

	/**
	 * Stored attachments are added to every later request until recycle; a null part is rejected.
	 */
	public final void addRequestAttachmentPart(AttachmentPart attch) {
		if (null == attch) {
			throw new JAXRPCException(Message.getMessage("ERR_Stub_nullPoint", "AttachmentPart"));
		}
		if (null == attachments) {
			attachments = new Vector(1);
		}
		attachments.add(attch);
	}

	/**
	 * A null element is rejected; stored elements are moved into each request's header in
	 * consReqMsg.
	 */
	public final void addRequestHeader(SOAPHeaderElement headerEle) {
		if (null == headerEle) {
			throw new JAXRPCException(Message.getMessage("ERR_Stub_nullPoint", "SOAPHeaderElement"));
		}
		if (null == headers) {
			headers = new Vector(10);
		}
		headers.add(headerEle);
	}

	/**
	 * Picks the first operation, in port type order, whose name and arguments pass validateParams,
	 * so among overloads the earliest fitting one wins; none fitting throws.
	 */
	private void bindingOperation(Object[] params) {
		if (null == operation) {
			// 以下获取signature
			List operationList = service.getDefinition().getPortType(
					portTypeName).getOperations();
			int index = -1;
			int size = operationList.size();
			for (int i = 0; i < size; i++) {
				Operation tmpOperation = (Operation) operationList.get(i);
				boolean ret = validateParams(tmpOperation, params);
				if (ret) {
					index = i;
					break;
				}
			}
			if (-1 != index) {
				operation = (Operation) operationList.get(index);
			} else {
				throw new JAXRPCException(Message.getMessage("ERR_Call_operationSetErr"));
			}
		}
	}

	/**
	 * Turns the checked ClassNotFoundException into an error so the lookup can run in field
	 * initializers and the static block.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	
	/**
	 * Copies endpoint, type mapping and properties into msgContext first, then builds the
	 * envelope: namespaces, encoding style, headers, operation body element, parameters, stored
	 * attachments and finally any DataHandler array argument.
	 */
	private void consReqMsg(Object[] params) {
		copyProperties();
		int tmpSize = 0;
		SOAPMessage reqMessage = null;
		try {
			
			// Messages come from the shared MessageFactory held by SOAPUtils, declared as UTF-8
			// with an XML declaration.
			MessageFactory messageFactory=SOAPUtils.MESSAGEFACTORY_INSTANCE;
			reqMessage = messageFactory.createMessage();
			reqMessage.setProperty(SOAPMessage.CHARACTER_SET_ENCODING, "UTF-8");
			reqMessage.setProperty(SOAPMessage.WRITE_XML_DECLARATION, "true");
			SOAPEnvelope soapEnv = reqMessage.getSOAPPart().getEnvelope();
			soapEnv.addNamespaceDeclaration("xsd", "http://www.w3.org/2001/XMLSchema");
			soapEnv.addNamespaceDeclaration("xsi","http://www.w3.org/2001/XMLSchema-instance");
			soapEnv.addNamespaceDeclaration("soapenc","http://schemas.xmlsoap.org/soap/encoding/");
			// Both constructors set this property, so it is null only after removeProperty.
			String encodingStyleURI = (String) getProperty("javax.xml.rpc.encodingstyle.namespace.uri");
			soapEnv.setEncodingStyle(encodingStyleURI);
			// 设置SOAPHeaders
			SOAPHeader soapHeader = soapEnv.getHeader();
			// No stored headers means no header elements are added.
			if (null == headers || 0 == headers.size()) {
			} else {
				// A new message has no header element of its own.
				if (null == soapHeader) {
					soapHeader = soapEnv.addHeader();
				}
				tmpSize = headers.size();
				// setParentElement moves the same stored element objects into this request's
				// header on each invoke.
				for (int i = 0; i < tmpSize; i++) {
					((SOAPHeaderElement) headers.get(i))
							.setParentElement(soapHeader);
				}
			}
			SOAPBody soapBody = soapEnv.getBody();
			// The body element takes the operation's local name and namespace with a null prefix;
			// the namespace may have come from the WSDL soap:body.
			Name bodyEleName = soapEnv.createName(
					operationName.getLocalPart(), null, operationName.getNamespaceURI());
			SOAPBodyElement soapBodyEle = soapBody.addBodyElement(bodyEleName);
			writeParameters(soapBodyEle, params);
			if (null != attachments) {
				tmpSize = attachments.size();
				for (int i = 0; i < tmpSize; i++) {
					reqMessage.addAttachmentPart((AttachmentPart) attachments
							.get(i));
				}
			}
			//处理Attachments
			if (params!=null&&params.length > 0) {
				Object obj=params[0];
			
				// A DataHandler array as the first argument turns each non-null element into an
				// attachment of this request only, after those added with addRequestAttachmentPart.
				if (obj != null && obj.getClass()==  (dataHandlerArrayClass==null?(dataHandlerArrayClass=classForName("[Ljavax.activation.DataHandler;")):dataHandlerArrayClass)) {
					DataHandler[] dhs = (DataHandler[]) obj;
					for (int i = 0; i < dhs.length; i++) {
						if (dhs[i] != null) {
							reqMessage.addAttachmentPart(reqMessage.createAttachmentPart(dhs[i]));
						}
					}
				}
			}
			// Handlers and sendReqMsg read the request from msgContext.
			msgContext.setRequestMessage(reqMessage);
		} catch (Exception e) {
			// Every exception, including a JAXRPCException from writeParameters, is wrapped in a
			// new JAXRPCException.
			throw new JAXRPCException(e);
		}
	}

	/**
	 * Properties set after this copy do not reach the current request.
	 */
	private void copyProperties() {
		msgContext.setServiceAdd(serviceEndpointAdd);
		// A missing type mapping fails here, before any message is built.
		if (null == getTypeMapping()) {
			throw new JAXRPCException(Message.getMessage("ERR_Call_noCorrespondTM"));
		}
		msgContext.setTypeMapping(getTypeMapping());
		Iterator iter = properties.keySet().iterator();
		while(iter.hasNext()) {
			String propName = (String)iter.next();
			msgContext.setProperty(propName, properties.get(propName));
		}
	}

	/**
	 * Returns the live context, which invoke and recycle modify.
	 */
	public final MessageContext getMessageContext() {
		return msgContext;
	}

	public final Operation getOperation() {
		return operation;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.xml.rpc.Call#getOperationName()
	 */
	public final QName getOperationName() {
		return operationName;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.xml.rpc.Call#getOutputParams()
	 */
	public final Map getOutputParams() {
		return outputParams;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.xml.rpc.Call#getOutputValues()
	 */
	public final List getOutputValues() {
		return outputValues;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.xml.rpc.Call#getParameterTypeByName(java.lang.String)
	 */
	public final QName getParameterTypeByName(String paramName) {
		ParamDescription paramDesc = (ParamDescription) parameters
				.get(paramName);
		QName paramType = paramDesc.getXmlType();
		return paramType;
	}

	public final QName getPortName() {
		return portName;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.xml.rpc.Call#getPortTypeName()
	 */
	public final QName getPortTypeName() {
		return portTypeName;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.xml.rpc.Call#getProperty(java.lang.String)
	 */
	public final Object getProperty(String name) {
		// A null or unsupported name throws; a supported name that is not set returns null.
		if (null == name) {
			throw new JAXRPCException(Message.getMessage("ERR_Call_invPropName"));
		}
		if (!validPropertyNameAndType.containsKey(name)) {
			throw new JAXRPCException(Message.getMessage("ERR_Call_unsupportedProperty", name));
		}
		return properties.get(name);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.xml.rpc.Call#getPropertyNames()
	 */
	public final Iterator getPropertyNames() {
		// Lists only the properties currently set, through the live key set.
		return properties.keySet().iterator();
	}

	/**
	 * Null until a request has been built.
	 */
	public SOAPMessage getRequestMessage() {
		if (null == msgContext.getRequestMessage()) {
			return null;
		}
		return msgContext.getRequestMessage();
	}

	/**
	 * Copies the attachments of the last response; before any response, or after recycle, returns
	 * an empty array.
	 */
	public final AttachmentPart[] getResponseAttachments() {
		List ret = new Vector(20);
		SOAPMessage resMessage = msgContext.getResponseMessage();
		if (null == resMessage) {
			return new AttachmentPart[0];
		} else {
			Iterator iter = resMessage.getAttachments();
			while (iter.hasNext()) {
				ret.add(iter.next());
			}
			return (AttachmentPart[]) ret.toArray(new AttachmentPart[ret
					.size()]);
		}
	}

	/**
	 * examineAllHeaderElements leaves the headers in the response; no response or no header part
	 * gives an empty array.
	 */
	public SOAPHeaderElement[] getResponseHeaders() {
		List ret = new Vector(20);
		SOAPMessage resMessage = msgContext.getResponseMessage();
		if (null == resMessage) {
			return new SOAPHeaderElement[0];
		} else {
			Iterator iter;
			try {
				SOAPHeader resHeader = resMessage.getSOAPHeader();
				if (null == resHeader) {
					return new SOAPHeaderElement[0];
				}
				iter = resHeader.examineAllHeaderElements();
			} catch (SOAPException e) {
				throw new JAXRPCException(e);
			}
			while (iter.hasNext()) {
				ret.add(iter.next());
			}
			return (SOAPHeaderElement[]) ret.toArray(new SOAPHeaderElement[ret
					.size()]);
		}
	}

	public SOAPMessage getResponseMessage() {
		return msgContext.getResponseMessage();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.xml.rpc.Call#getReturnType()
	 */
	public QName getReturnType() {
		// Null until setReturnType or the WSDL output part supplies it.
		return returnType.getXmlType();
	}

	public Service getService() {
		return service;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.xml.rpc.Call#getTargetEndpointAddress()
	 */
	public String getTargetEndpointAddress() {
		// Null until an endpoint is set or read from the WSDL.
		if (null == serviceEndpointAdd) {
			return null;
		}
		return serviceEndpointAdd.toString();
	}

	/**
	 * Looked up by the encoding style property on first use and cached until setProperty changes
	 * the style.
	 */
	public TypeMapping getTypeMapping() {
		if (null == typeMap) {
			typeMap = service.getTypeMappingRegistry().getTypeMapping(
					properties.get("javax.xml.rpc.encodingstyle.namespace.uri").toString());
		}
		return typeMap;
	}

	/**
	 * Reads the return value from the first element child of the first element in the response
	 * body. Nothing is deserialized unless an XML return type is known. The value goes into
	 * outputValues and outputParams, keyed by the local name of the result element, which hold
	 * the last call's values only.
	 */
	private Object handleResMsg(Object[] params) {
		// Stays null when no return xml type is known.
		Object result = null;
		// New containers are created, so maps and lists returned earlier by the getters keep the
		// previous call's values.
		outputParams = new HashMap(10);
		outputValues = new Vector(10);
		try {
			SOAPMessage msg = msgContext.getResponseMessage();
			SOAPEnvelope soapEnv = msg.getSOAPPart().getEnvelope();
			SOAPBody soapBody = soapEnv.getBody();

			// 获取response中的SOAPBodyElement
			Iterator ite = soapBody.getChildElements();
			Object tmpObject = null;
			// Skips text nodes; if no child is an element, tmpObject ends as the last child and
			// soapBodyEle stays null.
			while (ite.hasNext()) {
				tmpObject = ite.next();
				if (tmpObject instanceof SOAPElement) {
					break;
				}
			}
			SOAPBodyElement soapBodyEle = null;
			if (tmpObject instanceof SOAPElement) {
				soapBodyEle = (SOAPBodyElement) tmpObject;
			}
			
			// Faults were handled in sendReqMsg, so a body with no element here is an error.
			if ((null==soapBodyEle)||(null==soapBodyEle.getChildElements())) {
				throw new JAXRPCException(Message.getMessage("ERR_Call_noSOAPEle"));
			}
			if (returnType != null && returnType.getXmlType() != null) { 
				DeserializationContextImpl dserContext = new DeserializationContextImpl(null,service.getTypeMappingRegistry());
				// Checks the cached field rather than calling getTypeMapping.
				if (null == typeMap) {
					throw new JAXRPCException(Message.getMessage("ERR_Call_noCorrespondTM"));
				}
				// A missing java type is looked up from the xml type and stored in returnType, so
				// later calls reuse it.
				if (null == returnType.getJavaType()) {
					Class javaType = ((TypeMappingImpl) typeMap).getJavaType(returnType.getXmlType());
					if (null == javaType) {
						throw new JAXRPCException(Message.getMessage("ERR_Call_unSupportedRetType"));
					} else {
						returnType.setJavaType(javaType);
					}
				}
				DeserializerImpl ds = (DeserializerImpl)getTypeMapping().getDeserializer(returnType.getJavaType(), returnType.getXmlType()).getDeserializerAs("ACT SAAJ");
				// Only the first element child of the body element is read as the result; other
				// children are ignored.
				ite = soapBodyEle.getChildElements();
				while (ite.hasNext()) {
					tmpObject = ite.next();
					if (tmpObject instanceof SOAPElement) {
						break;
					}
				}
				SOAPElement resultEle = null;
				if (tmpObject instanceof SOAPElement) {
					resultEle = (SOAPElement) tmpObject;
				}
				try {
					result = ds.deserialize(resultEle, returnType.getXmlType(),
							returnType.getJavaType(), dserContext);
				} catch (TypeMappingException e) {
					throw new JAXRPCException(e);
				}
				// 仅返回结果值
				outputValues.add(result);
				String paraName = resultEle.getElementName().getLocalName();
				outputParams.put(paraName, result);
			}
			
			//处理Attachments
			if (params!=null&&params.length > 0) {
				Object obj=params[0];
			
				if (obj != null && obj.getClass()==  (dataHandlerArrayClass==null?(dataHandlerArrayClass=classForName("[Ljavax.activation.DataHandler;")):dataHandlerArrayClass)) {
					List vecDH = new Vector();
					Iterator iterator = msg.getAttachments();
					while(iterator.hasNext()){
						AttachmentPart attachmentPart = (AttachmentPart) iterator.next();
						DataHandler dh = attachmentPart.getDataHandler();
						vecDH.add(dh);
					}
					params[0] = (DataHandler[]) vecDH.toArray(new DataHandler[vecDH.size()]);
					return result;
				}
			}
			
			return result;
		} catch(SOAPFaultException e) {
			throw e;
		} catch (Exception e) {
			throw new JAXRPCException(e);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.xml.rpc.Call#invoke(javax.xml.namespace.QName,
	 * java.lang.Object[])
	 */
	public synchronized Object invoke(QName operationname, Object[] params)throws RemoteException {
		Object ret = null;
		// A null name throws; otherwise the name stays set for later invoke(Object[]) calls.
		if (null != operationname) {
			setOperationName(operationname);
			ret = invoke(params);
		} else {
			throw new JAXRPCException(Message.getMessage("ERR_Call_nullOpeName"));
		}
		return ret;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.xml.rpc.Call#invoke(java.lang.Object[])
	 */
	
	public synchronized Object invoke(Object[] params) throws RemoteException {
		Object ret = null;
		setInfoFromPorts(params);
		consReqMsg(params);
		if (null == serviceEndpointAdd) {
			throw new JAXRPCException(Message.getMessage("ERR_Call_noEndpointAdd"));
		}
		sendReqMsg();
		ret = handleResMsg(params);
		return ret;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.xml.rpc.Call#invokeOneWay(java.lang.Object[])
	 */
	public void invokeOneWay(Object[] params) {
		// Runs the same steps as invoke on a new thread, without reading the response. Exceptions
		// thrown inside run are not returned to the caller. The thread holds this Call's lock
		// while it runs, and invokeOneWay returns once it has taken it.
		Call call=this;
		// The params array is shared with the worker thread, which reads it after this method
		// returns, so changing its elements afterwards changes what is sent.
		Object[] tmpParams=params;
		// Counted down inside the lock, so once await returns, a following invoke on this Call
		// waits until the one-way send ends.
		CountDownLatch started = new CountDownLatch(1);
		Runnable runnable = new Runnable() {
			public void run() {
				synchronized (call) {
				started.countDown();
				call.setInfoFromPorts(tmpParams);
				call.consReqMsg(tmpParams);
				if (null == call.getTargetEndpointAddress()) {
					// This exception ends only the worker thread.
					throw new JAXRPCException(Message.getMessage("ERR_Call_noEndpointAdd"));
				}
				call.sendReqMsg();
				}
			}
		};
		// Each one-way call starts its own thread.
		Thread thread = new Thread(runnable);
		thread.start();
		try {
			started.await();
		} catch (InterruptedException e) {
			// An interrupt restores the flag and returns without waiting for the worker to take
			// the lock.
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * The operation name is ignored; the answer depends only on whether parameters come from the
	 * WSDL.
	 */
	public boolean isParameterAndReturnSpecRequired(QName operationname) {
		return paramAndRettypeNeed;
	}

	/**
	 * Clears per-call state but keeps properties, endpoint, port name, port type name and typeMap.
	 */
	public synchronized void recycle() {
		attachments = null; // 附件列表
		headers = null;
		msgContext = new MessageContext();
		operation = null;
		operationName = null;
		outputParams = new HashMap(10);
		outputValues = new Vector(10);
		parameterOrder = new ArrayList(10);
		parameters = new HashMap(10);
		returnType = new ParamDescription();
		// 根据其产生方式来确定
		if (null != service.getBindingService()) {
			paramAndRettypeNeed = false;
		} else {
			paramAndRettypeNeed = true;
		}
	}

	/**
	 * Leaves returnType as it is and is allowed even when the WSDL supplies the parameters.
	 */
	public void removeAllParameters() {
		parameters.clear();
		parameterOrder.clear();
	}

	/**
	 * A null or unsupported name throws, as in getProperty.
	 */
	public void removeProperty(String name) {
		if (null == name) {
			throw new JAXRPCException(Message.getMessage("ERR_Call_invPropName"));
		}
		if (!validPropertyNameAndType.containsKey(name)) {
			throw new JAXRPCException(Message.getMessage("ERR_Call_unsupportedProperty", name));
		}
		properties.remove(name);
	}

	/**
	 * Request handlers run first and can stop the send by returning false; then the message is
	 * posted, a fault runs handleFault and throws, and only a non-fault response reaches
	 * handleResponse.
	 */
	private void sendReqMsg() {
		HandlerRegistry handlerRegistry = (HandlerRegistry) service
				.getHandlerRegistry();
		HandlerChain handlerChain = (HandlerChain) handlerRegistry
				.getHandlerChain(this.portName);
		if (!handlerChain.handleRequest(msgContext)) {
			throw new JAXRPCException(Message.getMessage("ERR_Call_HandlerErr"));
		}
		try {
			// A new connection is created for each send.
			SOAPConnectionFactory factory = SOAPConnectionFactory.newInstance();
			SOAPConnection connection = factory.createConnection();
			SOAPMessage reqMessage = msgContext.getRequestMessage();
			// With use set to TRUE the URI property is sent as SOAPAction; otherwise the header is
			// an empty string.
			Object sOAPActionUse = getProperty("javax.xml.rpc.soap.http.soapaction.use");
			if (null != sOAPActionUse && sOAPActionUse.equals(Boolean.TRUE)) {
				reqMessage.getMimeHeaders().setHeader("SOAPAction", (String) getProperty("javax.xml.rpc.soap.http.soapaction.uri"));
			} else {
				reqMessage.getMimeHeaders().setHeader("SOAPAction", "");
			}
			// call blocks until the response arrives; it is stored before fault checks so handlers
			// can read it.
			msgContext.setResponseMessage(connection.call(reqMessage, serviceEndpointAdd));
			msgContext.setResponsing(true);
		} catch (Exception ex) {
			throw new JAXRPCException(ex);
		}
		if (null != msgContext.getResponseMessage()) {
			try {
				SOAPEnvelope soapEnv = msgContext.getResponseMessage()
						.getSOAPPart().getEnvelope();
				SOAPBody soapBody = soapEnv.getBody();
				if (soapBody.hasFault()) { // 获取SOAP message的fault信息，并抛出
					handlerChain.handleFault(msgContext);
					SOAPFault soapFault = soapBody.getFault();
					Name faultCode = soapFault.getFaultCodeAsName();
					// The SAAJ fault code Name becomes a QName, for example URI and local name of
					// a Server fault code; a fault without code gives null.
					throw new SOAPFaultException(null == faultCode ? null : new QName(faultCode.getURI(), faultCode.getLocalName()),soapFault.getFaultString(),soapFault.getFaultActor(),soapFault.getDetail());
				}
			} catch (SOAPException e) {
				throw new JAXRPCException(e);
			}
		}
		// Runs after the response is stored, so a false result still leaves it readable through
		// getResponseMessage.
		if (!handlerChain.handleResponse(msgContext)) {
			throw new JAXRPCException(Message.getMessage("ERR_Call_HandlerErr"));
		}
	}

	/**
	 * Reads only the first soap:body of the binding input; missing input or extension list throws.
	 */
	private void setEncodingProperties(BindingOperation bindingOperation) {
		BindingInput bindingInput = bindingOperation.getBindingInput();
		if (null == bindingInput) {
			throw new JAXRPCException(Message.getMessage("ERR_Call_noBindingInpErr"));
		}
		List inputList = bindingInput.getExtensibilityElements();
		if (null == inputList) {
			throw new JAXRPCException(Message.getMessage("ERR_Call_noInpExtEleErr"));
		}
		int size = inputList.size();
		for (int i = 0; i < size; i++) {
			Object tmpInputEle = inputList.get(i);
			if (tmpInputEle instanceof javax.wsdl.extensions.soap.SOAPBody) {
				javax.wsdl.extensions.soap.SOAPBody soapBody = (javax.wsdl.extensions.soap.SOAPBody) tmpInputEle;
				// 确定setEncodingStyle
				if (null == properties.get("javax.xml.rpc.encodingstyle.namespace.uri")) {
					List encodingStyles = soapBody.getEncodingStyles();
					if ((null != encodingStyles) && (0 < encodingStyles.size())) {
						setProperty("javax.xml.rpc.encodingstyle.namespace.uri", (String) encodingStyles.get(0));
					}
				}
				// 已知参数名了，以下处理命名空间的问题
				if (null == operationName.getNamespaceURI() || "".equals(operationName.getNamespaceURI())) {
					String namespaceURI = soapBody.getNamespaceURI();
					if (null != namespaceURI && !"".equals(namespaceURI)) {
						setOperationName(new QName(namespaceURI, operationName.getLocalPart()));
					}
				}
				break;
			}
		}
	}

	/**
	 * Without a binding service nothing happens and the caller's own declarations are used.
	 */
	private void setInfoFromPorts(Object[] params) {
		if (null != service.getBindingService()) {
			if (null == portName) {
				// Ports are tried in the key order of the binding service's port map, each as a
				// QName with an empty namespace.
				Iterator portNames = service.getBindingService().getPorts().keySet().iterator();
				int size = service.getBindingService().getPorts().size();
				// Endpoint and port type read from a failing port are restored so the next port
				// fills in its own.
				URL savedEndpointAdd = serviceEndpointAdd;
				QName savedPortTypeName = portTypeName;
				for (int i = 0; i < size; i++) {
					portName = new QName("", (String) portNames.next());
					// setInfoFromWSDL throws when a port has no operation matching the arguments;
					// the next port is then tried, and the last port's failure is rethrown.
					try {
						setInfoFromWSDL(params);
					} catch (JAXRPCException e) {
						// A failure after an operation was matched, such as a missing binding
						// operation, is not retried on another port; neither is the last port's
						// failure.
						if (null != operation || i == size - 1) {
							throw e;
						}
						serviceEndpointAdd = savedEndpointAdd;
						portTypeName = savedPortTypeName;
					}
					if (null != operation) {
						break;
					}
				}
			} else {
				// A preset port name is used alone, with no fallback to other ports.
				setInfoFromWSDL(params);
			}
		}
	}

	/**
	 * 以下获取SOAPAction,透过WSDL获取返回参数类型，设置参数信息并赋缺省值 获取portTypeName
	 */
	private void setInfoFromWSDL(Object[] params) {
		// Order matters: the port type is needed to match the operation, and the matched operation
		// is needed for SOAPAction, encoding and parameters.
		javax.wsdl.Service bindingService = service.getBindingService();
		Port port = bindingService.getPort(portName.getLocalPart());
		if (null == port) {
			throw new JAXRPCException(Message.getMessage("ERR_Call_noPortErr"));
		}
		List portList = port.getExtensibilityElements();
		if (null == portList) {
			throw new JAXRPCException(Message.getMessage("ERR_Call_noPortListErr"));
		}
		// 设置service的url address
		if (null == serviceEndpointAdd) {
			// Only the first soap:address is used, and only when no endpoint is set; a malformed
			// location throws.
			for (int i = 0, size = portList.size(); i < size; i++) {
				Object tmpObject = portList.get(i);
				if (tmpObject instanceof SOAPAddress) {
					SOAPAddress add = (SOAPAddress) tmpObject;
					setTargetEndpointAddress(add.getLocationURI());
					break;
				}
			}
		}
		Binding binding = port.getBinding();
		if (null == binding) {
			throw new JAXRPCException(Message.getMessage("ERR_Call_noBindingErr"));
		}
		// 获取portTypeName，在以后判断签名用的
		if (null == portTypeName) {
			// A preset port type name is kept, even if it differs from the binding's.
			PortType portType = binding.getPortType();
			if (null == portType) {
				throw new JAXRPCException(Message.getMessage("ERR_Call_noPortTypeErr"));
			}
			portTypeName = portType.getQName();
		}
		bindingOperation(params);
		// 以下获取SOAPAction,透过WSDL获取返回参数类型，设置参数及得到SOAPAction
		setSOAPAction(binding);
		setParasAndRettype(params);
	}

	/**
	 * A non-null operation makes bindingOperation skip matching.
	 */
	public void setOperation(Operation _operation) {
		this.operation = _operation;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * javax.xml.rpc.Call#setOperationName(javax.xml.namespace.QName)
	 */
	public void setOperationName(QName opName) {
		// Does not clear a previously matched operation.
		this.operationName = opName;
	}

	/**
	 * Describes the index-th name of the parameter ordering as an IN parameter with no java type,
	 * which writeParameters fills in from the argument.
	 */
	private void setParamFromWSDL(int index, javax.wsdl.Message inputMsg,
			Object[] params) {
		ParamDescription paramDesc = new ParamDescription();
		String paraName = operation.getParameterOrdering().get(index).toString();
		paramDesc.setParamName(inputMsg.getPart(paraName).getName());
		paramDesc.setParameterMode(ParameterMode.IN);
		paramDesc.setReturned(false);
		// An array argument is sent as a SOAP array whatever type the WSDL part declares.
		if (params[index] != null&& params[index].getClass().isArray()) {
			paramDesc.setXmlType(TMConstants.SOAP_ARRAY);
		} else {
				Part part = (Part) inputMsg.getPart(paraName);
				QName xmlType = null;
				if (part == null) {
					throw new JAXRPCException(Message.getMessage("ERR_Call_noPartErr"));
				}
				xmlType = part.getTypeName();
				// Part types whose local name starts with "ArrayOf", such as ArrayOfString, are
				// also treated as SOAP arrays.
				if(null != xmlType && xmlType.getLocalPart().startsWith("ArrayOf")) {
					paramDesc.setXmlType(TMConstants.SOAP_ARRAY);
				} else {
					paramDesc.setXmlType(xmlType);
				}
		}
		addParameter(paramDesc);
	}

	/**
	 * Parameters come only from the parameter ordering, so an operation with input parts but no
	 * ordering adds none.
	 */
	private void setParasAndRettype(Object[] params) {
		javax.wsdl.Message inputMsg = operation.getInput().getMessage();
		if (!inputMsg.getParts().isEmpty() && null != operation.getParameterOrdering() && !operation.getParameterOrdering().isEmpty()) {
			int size = operation.getParameterOrdering().size();
			for (int i = 0; i < size; i++) {
				setParamFromWSDL(i, inputMsg, params);
			}
		}
		// When both return types are already known, from setReturnType or an earlier call, only
		// the existence of a deserializer is checked.
		if (null != returnType && null != returnType.getXmlType()&& null != returnType.getJavaType()) {
			QName retXMLType = returnType.getXmlType();
			Class retJavaType = returnType.getJavaType();
			if (null == getTypeMapping()) {
				throw new JAXRPCException(Message.getMessage("ERR_Call_noCorrespondTM"));
			}
			if (null == getTypeMapping().getDeserializer(retJavaType,retXMLType)) {
				throw new JAXRPCException(Message.getMessage("ERR_Call_typeDismatch"));
			}
		} else if (null != operation.getOutput()) {
			javax.wsdl.Message outputMsg = operation.getOutput().getMessage();
			if (!outputMsg.getParts().isEmpty()) {
				// 目前，返回一个参数，如果返回的xml类型已知，则实现提供其java类型
				QName xmlType = (QName)((Part) outputMsg.getParts().values().iterator().next()).getTypeName();
				returnType.setXmlType(xmlType);
				if (returnType.getJavaType() == null) {		
					// The java type may stay null; handleResMsg then looks it up again and throws
					// if it is unmapped.
					Class javaType = ((TypeMappingImpl) getTypeMapping()).getJavaType(xmlType);
					returnType.setJavaType(javaType);
				}
				returnType.setReturned(true);
			}
		}
		// From here on addParameter and setReturnType are rejected.
		paramAndRettypeNeed = false;
	}

	/**
	 * Only the local part selects the WSDL port, while the whole QName selects the handler chain.
	 */
	public void setPortName(QName portname) {
		this.portName = portname;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * javax.xml.rpc.Call#setPortTypeName(javax.xml.namespace.QName)
	 */
	public void setPortTypeName(QName portType) {
		portTypeName = portType;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.xml.rpc.Call#setProperty(java.lang.String,
	 * java.lang.Object)
	 */
	public void setProperty(String name, Object value) {
		// Checks run in order: null name, null value, supported name, exact value class; for
		// example a String "true" for session maintain fails because a Boolean is required.
		if (null == name) {
			throw new JAXRPCException(Message.getMessage("ERR_Call_invPropName"));
		}
		if(null == value) {
			throw new JAXRPCException(Message.getMessage("ERR_Call_invPropValue"));
		}
		if (!validPropertyNameAndType.containsKey(name)) {
			throw new JAXRPCException(Message.getMessage("ERR_Call_unsupportedProperty", name));
		}
		if (!validPropertyNameAndType.get(name).equals(value.getClass())) {
			throw new JAXRPCException(Message.getMessage("ERR_Call_invPropValType", ((Class) validPropertyNameAndType.get(name)).getName(), value.getClass().getName()));
		}
		// Changing the encoding style replaces typeMap at once, creating a service first if there
		// is none.
		if (name.equals("javax.xml.rpc.encodingstyle.namespace.uri")) {
			if (null == service) {
				try {
					service = (Service) ServiceFactory.newInstance().createService(new QName(""));
				} catch (Exception e) {
					throw new JAXRPCException(e);
				}
			}
			typeMap = service.getTypeMappingRegistry().getTypeMapping((String) value);
		} else if (name.equals("javax.xml.rpc.soap.operation.style")&&
		!value.equals("rpc")&& !value.equals("document")) {
			throw new JAXRPCException(Message.getMessage("ERR_Call_invPropValue2"));
		}
		// The value reaches msgContext at the next copyProperties.
		properties.put(name, value);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.xml.rpc.Call#setReturnType(javax.xml.namespace.QName,
	 * java.lang.Class)
	 */
	public void setReturnType(QName xmlType, Class javaType) {
		// Allowed only when there is no WSDL binding service.
		if (!isParameterAndReturnSpecRequired(operationName)) {
			throw new JAXRPCException(Message.getMessage("ERR_Call_methodCallErr", "setReturnType"));
		}
		returnType.setXmlType(xmlType);
		returnType.setJavaType(javaType);
		returnType.setReturned(true);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.xml.rpc.Call#setReturnType(javax.xml.namespace.QName)
	 */
	public void setReturnType(QName xmlType) {
		if (!isParameterAndReturnSpecRequired(operationName)) {
			throw new JAXRPCException(Message.getMessage("ERR_Call_methodCallErr", "setReturnType"));
		}
		// Keeps any earlier java type; if it is null, handleResMsg derives it from the xml type.
		returnType.setXmlType(xmlType);
		returnType.setReturned(true);
	}

	/**
	 * The binding operation is found by operation name plus input and output names, with a null
	 * output name for operations without output.
	 */
	private void setSOAPAction(Binding binding) {
		BindingOperation bindingOperation = binding.getBindingOperation(operationName.getLocalPart(),
				operation.getInput().getName(), null == operation.getOutput() ? null : operation.getOutput().getName());
		if (null == bindingOperation) {
			throw new JAXRPCException(Message.getMessage("ERR_Call_noBindingOpeErr"));
		}
		List elementList = bindingOperation.getExtensibilityElements();
		if (null == elementList) {
			throw new JAXRPCException(Message.getMessage("ERR_Call_noExEleErr"));
		}
		// SOAPAction is read from the WSDL only when no URI has been set. A soap:operation without
		// an action leaves the URI unset and sends an empty SOAPAction.
		if (null == properties.get("javax.xml.rpc.soap.http.soapaction.uri")) {
			int size = elementList.size();
			for (int i = 0; i < size; i++) {
				Object tmpElement = elementList.get(i);
				if (tmpElement instanceof SOAPOperation) {
					SOAPOperation soapOperation = (SOAPOperation) tmpElement;
					String actionURI = soapOperation.getSoapActionURI();
					if (null == actionURI) {
						// A soap:operation without action removes any URI and turns SOAPAction use
						// off.
						properties.remove("javax.xml.rpc.soap.http.soapaction.uri");
						properties.put("javax.xml.rpc.soap.http.soapaction.use",new Boolean(false));
					} else {
						properties.put("javax.xml.rpc.soap.http.soapaction.uri",actionURI);
						properties.put("javax.xml.rpc.soap.http.soapaction.use",new Boolean(true));
					}
					// Only the first soap:operation is read.
					break;
				}
			}
		}
		// 根据BindingInput设置编码方式
		setEncodingProperties(bindingOperation);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.xml.rpc.Call#setTargetEndpointAddress(java.lang.String)
	 */
	public void setTargetEndpointAddress(String address) {
		// Only java.net.URL syntax is checked; a malformed address throws a wrapped
		// MalformedURLException.
		if (null == address) {
			throw new JAXRPCException(Message.getMessage("ERR_Stub_nullPoint", "EndpointAddress"));
		} else {
			try {
				URL url = new URL(address);
				serviceEndpointAdd = url;
			} catch (MalformedURLException e) {
				throw new JAXRPCException(e);
			}
		}
	}

	/**
	 * 用于验证parameterOrdering中的qname类型的对应性。
	 * 无法完全解决overloading的问题。
	 */
	private boolean validateParams(Operation tmpOperation, Object[] params) {
		// A different operation name never matches.
		if (!tmpOperation.getName().equals(operationName.getLocalPart())) {
			return false;
		}
		QName xmlType = null;
		Class javaType = null;
		String paraName = null;

		// Both sides empty is a match; otherwise counts must agree and each non-null argument's
		// class needs a serializer for its part's xml type, so {5, null} against ordering [a, b]
		// checks only a with Integer.
		if ((null != tmpOperation.getParameterOrdering() && !tmpOperation.getParameterOrdering().isEmpty()) || (null != params && 0 != params.length)) {
			// A non-empty params against an operation without parameterOrdering (or no params
			// against one with it) fails here, before any type check.
			if(null == tmpOperation.getParameterOrdering() || tmpOperation.getParameterOrdering().isEmpty() || null == params || params.length != tmpOperation.getParameterOrdering().size()) {
				return false;
			}
			boolean paramMatch=true;
			int size1 = tmpOperation.getParameterOrdering().size();
			// A missing type mapping throws and stops the search instead of rejecting one
			// candidate.
			TypeMapping _typeMap = getTypeMapping();
			if (null == _typeMap) {
				throw new JAXRPCException(Message.getMessage("ERR_Call_noCorrespondTM"));
			
			}
			for (int j = 0; j < size1; j++) {
				paraName = tmpOperation.getParameterOrdering().get(j).toString();
				xmlType = (QName) tmpOperation.getInput().getMessage().getPart(paraName).getTypeName();
				if(null != params[j]) {
					javaType = params[j].getClass();
					if (null == _typeMap.getSerializer(javaType, xmlType)) {
						paramMatch=false;
						return paramMatch;
					}
				}	
			}
		}
		return true;
	}

	
	
	/**
	 * Null params or parameters leave the body element without children; otherwise params[i] is
	 * serialized as the i-th parameter in declaration order.
	 */
	private void writeParameters(SOAPBodyElement soapBodyEle, Object[] params) {
		SerializationContextImpl serContext = new SerializationContextImpl(null, service.getTypeMappingRegistry());
		if ((null == parameters) || (null == params)) {
			return;
		}
		// The counts must match exactly; there are no defaults for missing arguments.
		if (parameters.size() != params.length) {
			throw new JAXRPCException(Message.getMessage("ERR_Call_paramsDismatch"));
		}
		try {
			for (int i = 0; i < params.length; i++) {
				String paramName = (String) parameterOrder.get(i);
				ParamDescription paramDesc = (ParamDescription) parameters.get(paramName);
				// 这是事前已确定的参数类型
				QName xmlType = paramDesc.getXmlType();
				Class javaType = paramDesc.getJavaType();
				if (null != javaType) { // 如果按照前面的定义，javaType已被确定
					// A declared primitive type also accepts its wrapper, so a parameter declared
					// as int takes an Integer argument; a null argument is written as it is.
					if (null != params[i] && (!javaType.equals(params[i].getClass()))&& (!JavaUtils.getWrapperClass(javaType).equals(params[i].getClass()))) {
						throw new JAXRPCException(Message.getMessage("ERR_Call_paramsDismatch")); // 与actual对不上。
					}
				} else {
					if (null != params[i]) { 
						javaType = params[i].getClass();
					} else {
						// A null argument with no declared java type takes the java type mapped to
						// its xml type.
						javaType = ((TypeMappingImpl) getTypeMapping()).getJavaType(xmlType);
					}
				}
				if (null == getTypeMapping().getSerializer(javaType,xmlType)) {
					throw new JAXRPCException(Message.getMessage("ERR_Call_typeDismatch"));
				}
				// 以下序列化参数
				if (null == paramDesc.getJavaType()) {
					paramDesc.setJavaType(javaType);
				}
				SerializerImpl serial = (SerializerImpl) getTypeMapping().getSerializer(javaType, xmlType).getSerializerAs("ACT SAAJ");
				// Each parameter becomes an unqualified child element named after the parameter.
				SOAPElement paramEle = serial.serialize(params[i], new QName("", paramDesc.getParamName()),paramDesc.getJavaType(),
						paramDesc.getXmlType(), serContext);
				soapBodyEle.addChildElement(paramEle);
			}
		} catch (Exception e) {
			// Any failure, including a JAXRPCException thrown above, is wrapped in a new
			// JAXRPCException.
			throw new JAXRPCException(e);
		}
	}
}
