/*
 * Gives generated client proxies a base that holds the standard JAX-RPC stub properties and one
 * lazily built Call, which they share for headers, attachments and responses. _setProperty accepts
 * only four standard names and checks each value's type. createCall copies those properties onto a
 * new Call obtained from a Service, and later calls reuse that Call. Properties must therefore be
 * set before the first createCall, addRequestHeader or addRequestAttachmentPart, because a cached
 * Call does not pick up later changes. The isResponse flag makes the next use of the Call recycle
 * it first.
 */
package org.beltavex.soap.client;

import java.util.HashMap;
import java.util.Iterator;

import javax.xml.namespace.QName;
import javax.xml.rpc.JAXRPCException;
import javax.xml.rpc.ServiceException;
import javax.xml.soap.AttachmentPart;
import javax.xml.soap.SOAPHeaderElement;

import org.beltavex.soap.util.i18n.Message;

public abstract class Stub implements javax.xml.rpc.Stub{

	protected QName portName;
	/**
	 * Stub properties keyed by their standard names; only _setProperty writes them, so every key
	 * is one of the four names it accepts.
	 */
	protected HashMap properties;
	protected Call call;
	/**
	 * Lazily filled caches of the Class objects named in type-mismatch messages, loaded through
	 * classForName on first use.
	 */
	static Class booleanClass;
    static Class stringClass;
    /**
     * When true, the Call still holds a finished exchange; the next addRequestHeader,
     * addRequestAttachmentPart or createCall recycles it and resets the flag.
     */
    protected boolean isResponse;

    protected javax.xml.rpc.Service service = null;

	/**
	 * 构造函数，初始化成员变量
	 */
	public Stub(){
		this.portName = null;
		this.properties = new HashMap(4);
		this.call = null;
		this.isResponse = false;
	}

	/**
	 * 获取属性值
	 * @param name java.lang.String name 属性名
	 * @return java.lang.Object value 属性值
	 */
	public final Object _getProperty(String name){
		if(null == name){
			throw new JAXRPCException(Message.getMessage("ERR_ClientProxy_invalidPropName"));
		}
		return (Object)this.properties.get(name);
	}

	/**
	 * 获取属性名称
	 * @return Iterator 属性名称的迭代器
	 */
	public final Iterator _getPropertyNames(){
		return this.properties.keySet().iterator();
	}

	/**
	 * 设置属性值
	 * @param name java.lang.String name 属性名
	 * @param value java.lang.Object value 属性值
	 */
	public final void _setProperty(String name, Object value){
		if(null == name){
			throw new JAXRPCException(Message.getMessage("ERR_ClientProxy_invalidPropName"));
		}
		if(null == value){
			throw new JAXRPCException(Message.getMessage("ERR_ClientProxy_invalidPropValue"));
		}
		// Each supported name requires its own value type: user name, password and endpoint
		// address must be Strings, and session maintenance must be a Boolean, so for example a URL
		// object given as the endpoint address is rejected with its class name in the message.
		if(name.equals(Stub.USERNAME_PROPERTY)){
			if(!(value instanceof String)){
				throw new JAXRPCException(Message.getMessage(
                    "ERR_ClientProxy_invalidPropValueType",
                    (stringClass == null? (stringClass = classForName("java.lang.String")) : stringClass).getName(), value.getClass().getName()));
			}
			this.properties.put(Stub.USERNAME_PROPERTY, value);
		}else if(name.equals(Stub.PASSWORD_PROPERTY)){
			if(!(value instanceof String)){
				throw new JAXRPCException(Message.getMessage(
                    "ERR_ClientProxy_invalidPropValueType",
                    (stringClass == null? (stringClass = classForName("java.lang.String")) : stringClass).getName(), value.getClass().getName()));
			}
			this.properties.put(Stub.PASSWORD_PROPERTY, value);
		}else if(name.equals(Stub.ENDPOINT_ADDRESS_PROPERTY)){
			if(!(value instanceof String)){
				throw new JAXRPCException(Message.getMessage(
                    "ERR_ClientProxy_invalidPropValueType",
                    (stringClass == null? (stringClass = classForName("java.lang.String")) : stringClass).getName(), value.getClass().getName()));
			}
			this.properties.put(Stub.ENDPOINT_ADDRESS_PROPERTY, value);
		}else if(name.equals(Stub.SESSION_MAINTAIN_PROPERTY)){
			if(!(value instanceof Boolean)){
				throw new JAXRPCException(Message.getMessage(
                    "ERR_ClientProxy_invalidPropValueType",
                    (booleanClass == null? (booleanClass = classForName("java.lang.Boolean")) : booleanClass).getName(), value.getClass().getName()));
			}
			this.properties.put(Stub.SESSION_MAINTAIN_PROPERTY, value);
		}else{
			// Any other property name, even a non-null one, is refused rather than stored.
			throw new JAXRPCException(Message.getMessage("ERR_ClientProxy_unsupportedProp"));
		}
	}

	/**
	 * 添加请求附件
	 * @param attchmentPart javax.xml.soap.AttachmentPart attchmentPart 附件对象
	 * @throws javax.xml.rpc.ServiceException
	 */
    public void addRequestAttachmentPart(AttachmentPart attchmentPart)
        throws ServiceException{

        if(null == attchmentPart){
				throw new JAXRPCException(Message.getMessage("ERR_Stub_nullPoint", "Attachmentpart"));
		}

        // Builds the Call on first use so headers and attachments added before the first
        // invocation have somewhere to go; createCall copies the stored properties at that moment.
        if(null == this.call){
			call = createCall();
        }
		// Recycling clears the previous exchange so the new attachment starts a fresh request
		// instead of joining the old one.
		if(this.isResponse == true){
			this.recycle();
            this.isResponse = false;
		}
		this.call.addRequestAttachmentPart(attchmentPart);
    }

    /**
	 * 添加SOAP头
	 * @param header javax.xml.soap.SOAPHeaderElement header
	 * @throws javax.xml.rpc.ServiceException
	 */
    public void addRequestHeader(SOAPHeaderElement header)
        throws ServiceException{

        if(null == header){
				throw new JAXRPCException(Message.getMessage("ERR_Stub_nullPoint", "Header"));
		}

        if(null == this.call){
			this.call = createCall();
        }
		if(this.isResponse == true){
			this.recycle();
            this.isResponse = false;
		}
		this.call.addRequestHeader(header);
    }

    /**
     * Turns a missing class into NoClassDefFoundError so callers need no checked-exception
     * handling.
     */
    static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

    protected final Call createCall() throws ServiceException{
		Call _call = null;
		// An existing Call is returned as is, after recycling it if a response is pending;
		// properties set since it was built are not copied onto it.
		if(null != this.call){
			if(this.isResponse == true){
				this.recycle();
                this.isResponse = false;
			}

			return this.call;
		}

		// Creates the backing Service once, with an empty service name, and keeps it for later
		// Calls.
		if(null == this.service){
			javax.xml.rpc.ServiceFactory factory = ServiceFactory.newInstance();
			service = factory.createService(new QName(""));
		}

		// A Service that returns some other Call type causes ClassCastException, which is reported
		// as ServiceException.
		try {
			_call = (Call)service.createCall();
		} catch (ClassCastException e) {
			throw new javax.xml.rpc.ServiceException(e);
		}

		// The endpoint address goes to setTargetEndpointAddress instead of setProperty, so the
		// loop below skips that key.
		if(null != _getProperty("javax.xml.rpc.service.endpoint.address")){
			_call.setTargetEndpointAddress(_getProperty("javax.xml.rpc.service.endpoint.address").toString());
		}
		if(null != this.portName){
			_call.setPortTypeName(this.portName);
		}

		if(0 != this.properties.size()){
			Iterator ite = this.properties.keySet().iterator();
			int size = this.properties.size();
			for(int i = 0; i < size; i++){
				String name = (String)ite.next();
				if(!name.equals("javax.xml.rpc.service.endpoint.address")){
					Object value = this.properties.get(name);
					_call.setProperty(name, value);
				}
			}
		}

		this.call = _call;
		return _call;
	}

	/**
	 * 获取需要使用的Port的名字, 由proxy根据需要获取调用的port
	 * @return javax.xml.namespace.QName
	 */
	public final QName getPortName(){
		return this.portName;
	}

	/**
	 * 获得响应附件
	 * @return javax.xml.soap.AttachmentPart[] attachs 附件对象数组
	 */
    public AttachmentPart[] getResponseAttachments(){
		AttachmentPart[] attachs = null;

		// Before any Call exists there can be no response, so an empty array is returned rather
		// than null.
		if(null == this.call){
			return new AttachmentPart[0];
		}
		attachs = this.call.getResponseAttachments();
		return attachs;
    }

	/**
	 * 获取响应中返回的所有 SOAP 头
	 * @return javax.xml.soap.SOAPHeaderElement[] 返回的 SOAP 头
	 */
    public SOAPHeaderElement[] getResponseHeaders(){
		if(null == this.call){
			return new SOAPHeaderElement[0];
		}
		SOAPHeaderElement[] headerEles = this.call.getResponseHeaders();
		return headerEles;
    }

    /**
     * 清除调用中附加的信息，以便再次调用
     */
    public final void recycle(){
    	// Recycling needs an existing Call; calling it before createCall throws JAXRPCException.
    	if(null == this.call){
			throw new JAXRPCException(Message.getMessage("ERR_Stub_invalidMethodCall"));
		}
    	this.call.recycle();
    }

    /**
	 * 设置使用的Port名称，供proxy调用使用
	 * @param name javax.xml.namespace.QName
	 */
	public final void setPortName(QName name){
		this.portName = name;
	}

}
