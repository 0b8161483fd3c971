/*
 * Creates serializers for one Java and XML type pair from a configured serializer class.
 * getSerializerAs builds one instance on first use and hands out that same instance afterwards.
 * The mechanism list is static and shared by every factory.
 */
package org.beltavex.soap.encoding;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.xml.namespace.QName;
import javax.xml.rpc.JAXRPCException;
import javax.xml.rpc.encoding.Serializer;
import javax.xml.rpc.encoding.SerializerFactory;

/**
 * SerializerFactoryImpl
 * 
 */
public class SerializerFactoryImpl implements SerializerFactory {
	/**
	 * 构造函数
	 * 
	 * @param serClass
	 *            Serializer类
	 * @param xmlType
	 *            XML数据类型
	 * @param javaType
	 *            Java数据类型的类
	 */
	public SerializerFactoryImpl(Class serClass, QName xmlType, Class javaType) {
		// The serializer class must have a public no-argument constructor, because getSerializerAs
		// creates it with newInstance.
		mSerClass = serClass;
		mXmlType = xmlType;
		mJavaType = javaType;
	}

	/**
	 * 无参数的构造函数
	 */
	public SerializerFactoryImpl() {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.xml.rpc.encoding.SerializerFactory#getSerializerAs(java.lang.String)
	 */
	public Serializer getSerializerAs(String mechanismType)
			throws JAXRPCException {
		// The mechanismType argument is ignored, and every call returns the one cached instance.
		// Any failure, including a null mSerClass after the no-argument constructor, is rethrown
		// wrapped in a JAXRPCException.
		try {
			if (null == ser) {
				ser = (Serializer) mSerClass.newInstance();
			}
			return ser;
		} catch (Exception ex) {
			throw new JAXRPCException(ex);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.xml.rpc.encoding.SerializerFactory#getSupportedMechanismTypes()
	 */
	public Iterator getSupportedMechanismTypes() {
		// The list is created once and then reused by every SerializerFactoryImpl.
		if (null == mechanisms) {
			mechanisms = new Vector();

			// 只加入了ACT的ACT SAAJ
			mechanisms.add("ACT SAAJ");
		}

		// Iterates over one entry, the same string that the serializers' getMechanismType returns.
		return mechanisms.iterator();
	}

	/**
	 * 用于生成<code>Serializer</code>的类 执行Serialize功能的<code>Serializer</code>类
	 */
	protected Class mSerClass = null;

	/**
	 * XML标准数据类型 形式如schema://www.w3.org/2001/XMLSchema#int之类的样式
	 */
	protected QName mXmlType = null;

	/** 与XML类型对应的标准Java类型 形式如java:java.lang.String之类的样式 */
	protected Class mJavaType = null;

	/**
	 * Static, so it belongs to the class rather than to any one factory.
	 */
	private static List mechanisms = null;

	/**
	 * Left null until the first getSerializerAs call.
	 */
	protected Serializer ser = null;
}
