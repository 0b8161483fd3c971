package org.beltavex.soap.encoding;

import java.util.HashMap;

import javax.xml.namespace.QName;
import javax.xml.rpc.encoding.DeserializationContext;
import javax.xml.rpc.encoding.TypeMappingRegistry;
import javax.xml.soap.SOAPMessage;

import org.beltavex.soap.util.TMConstants;

/**
 * DeserializationContextImpl
 */
public class DeserializationContextImpl implements DeserializationContext {
	/**
	 * 无参数的构造函数
	 */
	public DeserializationContextImpl() {
	}

	/**
	 * 构造函数
	 * 
	 * @param soapMessage
	 *            调用中的SOAPMessage
	 * @param typeMappingRegistry
	 *            为解析指定的<code>TypeMappingRegistry</code>
	 */
	public DeserializationContextImpl(SOAPMessage soapMessage, TypeMappingRegistry typeMappingRegistry) {
		mSoapMessage = soapMessage;
		mTypeMappingRegistry = typeMappingRegistry;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.xml.rpc.encoding.DeserializationContext#getJavaType(javax.xml.namespace.QName)
	 */
	public Class getJavaType(QName xmlType) {
		// This assumes the registry's mapping of the SOAP encoding is a TypeMappingImpl; any other
		// type throws ClassCastException. The no-arg constructor leaves the registry null, so this
		// call needs the two-argument constructor.
		TypeMappingImpl tmi = (TypeMappingImpl) mTypeMappingRegistry
				.getTypeMapping(TMConstants.URI_SOAP_ENC);
		return tmi.getJavaType(xmlType);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.xml.rpc.encoding.DeserializationContext#getTypeMappingRegistry()
	 */
	public TypeMappingRegistry getTypeMappingRegistry() {
		return mTypeMappingRegistry;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.xml.rpc.encoding.DeserializationContext#getXmlType(java.lang.Class)
	 */
	public QName getXmlType(Class javaType) {
		// Like getJavaType, this consults the mapping of the SOAP encoding, by default the
		// registry's default mapping.
		TypeMappingImpl tmi = (TypeMappingImpl) mTypeMappingRegistry
				.getTypeMapping(TMConstants.URI_SOAP_ENC);
		return tmi.getXmlType(javaType);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.xml.rpc.encoding.DeserializationContext#lookupObject(java.lang.String)
	 */
	public Object lookupObject(String id) {
		// The map is created lazily, so a lookup before any registration returns null, as does an
		// unknown id.
		return (null == idMap) ? null : idMap.get(id);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.xml.rpc.encoding.DeserializationContext#registerObject(java.lang.Object,
	 *      java.lang.String)
	 */
	public void registerObject(Object obj, String id) {
		if (null == idMap) {
			idMap = new HashMap();
		}
		// Registering an id that is already present replaces the earlier object.
		idMap.put(id, obj);
	}

	// private members
	/**
	 * 是HREF指定的Object的ID与Object映射
	 */
	private HashMap idMap = null;

	/** 传入的SOAPMessage */
	private SOAPMessage mSoapMessage = null;

	/** 使用的<code>TypeMappingRegistry</code> */
	private TypeMappingRegistry mTypeMappingRegistry = null;
}
