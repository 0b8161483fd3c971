package org.beltavex.soap.encoding;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.xml.namespace.QName;
import javax.xml.rpc.JAXRPCException;
import javax.xml.rpc.encoding.Deserializer;
import javax.xml.rpc.encoding.DeserializerFactory;

/**
 * DeserializerFactoryImpl
 * 
 */
public class DeserializerFactoryImpl implements DeserializerFactory {
	/**
	 * 构造函数
	 * 
	 * @param deserClass
	 *            Deserializer类
	 * @param xmlType
	 *            XML数据类型
	 * @param javaType
	 *            Java数据类型的类
	 */
	public DeserializerFactoryImpl(Class deserClass, QName xmlType, Class javaType) {
		mDeserClass = deserClass;
		mXmlType = xmlType;
		mJavaType = javaType;
	}

	/**
	 * 无参数的构造函数
	 */
	public DeserializerFactoryImpl() {
	}

	/**
	 * Gets the Deserializer corresponding to the specified mechanism type
	 * 
	 * @param mechanismType
	 */
	public Deserializer getDeserializerAs(String mechanismType)
			throws JAXRPCException {
		// One deserializer instance is created on the first call and reused for every later call;
		// mechanismType is ignored. mDeserClass needs an accessible no-arg constructor. Any
		// failure, including a null class, is wrapped in JAXRPCException.
		try {
			if (null == deser) {
				deser = (Deserializer) mDeserClass.newInstance();
			}
			return deser;
		} catch (Exception ex) {
			throw new JAXRPCException(ex);
		}
	}

	/**
	 * Get an iterator over all the supported mechanism types for which a
	 * Deserializer is available.
	 * 
	 */
	public Iterator getSupportedMechanismTypes() {
		// The list is static, so all factories share it. Its only entry matches
		// DeserializerImpl.getMechanismType.
		if (null == mechanisms) {
			mechanisms = new Vector();

			// 只加入了ACT的ACT SAAJ
			mechanisms.add("ACT SAAJ");
		}

		return mechanisms.iterator();
	}

	/**
	 * 用于生成<code>Deserializer</code>的类 执行Deserialize功能的<code>Deserializer</code>类
	 */
	protected Class mDeserClass = null;

	/**
	 * XML标准数据类型 形式如schema://www.w3.org/2001/XMLSchema#int之类的样式
	 */
	protected QName mXmlType = null;

	/** 与XML类型对应的标准Java类型 形式如java:java.lang.String之类的样式 */
	protected Class mJavaType = null;

	private Deserializer deser = null;
	private static List mechanisms = null;

}
