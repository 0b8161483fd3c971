/*
 * Holds the state a serializer needs while it writes one message: the message, a type mapping
 * registry, and a lazily built map from id to SOAPElement. The type lookups go to the registry's
 * mapping for the SOAP encoding URI.
 */
package org.beltavex.soap.encoding;

import java.util.HashMap;

import javax.xml.namespace.QName;
import javax.xml.rpc.encoding.SerializationContext;
import javax.xml.rpc.encoding.TypeMappingRegistry;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPMessage;

import org.beltavex.soap.util.TMConstants;

/**
 * SerializationContextImpl
 */
public class SerializationContextImpl implements SerializationContext {
	/**
	 * 无参数的构造函数
	 */
	public SerializationContextImpl() {
	}

	/**
	 * 构造函数
	 * 
	 * @param soapMessage
	 *            调用中的SOAPMessage
	 * @param typeMappingRegistry
	 *            为编码指定的<code>TypeMappingRegistry</code>
	 */
	public SerializationContextImpl(SOAPMessage soapMessage, TypeMappingRegistry typeMappingRegistry) {
		// This constructor is the only one that sets the registry. The no-argument one leaves it
		// null, so the type lookups below need this one.
		mSoapMessage = soapMessage;
		mTypeMappingRegistry = typeMappingRegistry;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.xml.rpc.encoding.SerializationContext#getJavaType(javax.xml.namespace.QName)
	 */
	public Class getJavaType(QName xmlType) {
		// This assumes the mapping of the SOAP encoding is a TypeMappingImpl and that the registry
		// was supplied through the two-argument constructor.
		TypeMappingImpl tmi = (TypeMappingImpl) mTypeMappingRegistry
				.getTypeMapping(TMConstants.URI_SOAP_ENC);
		// The cast works only when the SOAP encoding mapping is a TypeMappingImpl. With no
		// registration under that URI, it is the registry's default mapping.
		return tmi.getJavaType(xmlType);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.xml.rpc.encoding.SerializationContext#getTypeMappingRegistry()
	 */
	public TypeMappingRegistry getTypeMappingRegistry() {
		// Returns the registry exactly as supplied, which may be null after the no-argument
		// constructor.
		return mTypeMappingRegistry;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.xml.rpc.encoding.SerializationContext#getXmlType(java.lang.Class)
	 */
	public QName getXmlType(Class javaType) {
		// Uses the same SOAP encoding mapping and cast as getJavaType.
		TypeMappingImpl tmi = (TypeMappingImpl) mTypeMappingRegistry
				.getTypeMapping(TMConstants.URI_SOAP_ENC);
		return tmi.getXmlType(javaType);
	}

	/**
	 * 按ID查找已登记的SOAPElement
	 */
	public SOAPElement lookupSOAPElement(String id) {
		// Returns null both when nothing has been registered yet and when the id is unknown.
		return (null == idMap) ? null : (SOAPElement) idMap.get(id);
	}

	/**
	 * 目前总是返回null
	 */
	public SOAPElement[] serializeTrailingBlocks() throws TypeMappingException {
		// Callers must handle a null result rather than an empty array.
		return null;
	}

	/**
	 * 按ID登记SOAPElement
	 */
	public void registrySOAPElement(SOAPElement element, String id) {
		// The map is created on the first registration only.
		if (null == idMap) {
			idMap = new HashMap();
		}
		// Registering an id again replaces the earlier element.
		idMap.put(id, element);
	}

	/**
	 * 是HREF指定的SOAPElement的ID与SOAPElement的映射，方便类型解析
	 */
    private HashMap idMap = null;

	/** 传入的SOAPMessage */
	private SOAPMessage mSoapMessage = null;

	/** 使用的<code>TypeMappingRegistry</code> */
	private TypeMappingRegistry mTypeMappingRegistry = null;
}
