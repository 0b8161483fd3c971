/*
 * Base for serializers that write a Java value as a SOAPElement and can also emit the XML Schema
 * for its type. Subclasses implement serialize and writeSchema. The static helpers add the
 * xsi:type and nil attributes, and class$ loads a class by name.
 */
package org.beltavex.soap.encoding;

import javax.xml.namespace.QName;
import javax.xml.rpc.encoding.Serializer;
import javax.xml.soap.Name;
import javax.xml.soap.SOAPElement;

import org.beltavex.soap.util.TMConstants;
import org.beltavex.soap.util.logging.Log;
import org.beltavex.soap.util.logging.LogFactory;
import org.beltavex.soap.wsdl.java2wsdl.Types;
import org.w3c.dom.Element;

/**
 * SerializerImpl
 */
public abstract class SerializerImpl implements Serializer {
	/**
	 * 从javaType值生成WSDL格式的XML Schema
	 * 
	 * @param javaType
	 *            java component
	 * @param xmlType
	 *            xml component
	 * @param types
	 *            Types添加元素
	 * @throws TypeMappingException
	 *             生成过程可能抛出的异常
	 */
	public abstract Element writeSchema(Class javaType, QName xmlType,
			Types types) throws TypeMappingException;

	/**
	 * SerializerImpl类的日志对象
	 */
	private static Log log = LogFactory.getLog(SerializerImpl.class.getName());

	/**
	 * 序列化SOAPElement
	 * 
	 * @param value
	 *            需要序列化到SOAPElement的值
	 * @param xmlType
	 *            xmlType的类型
	 * @param javaType
	 *            javaType的类型
	 * @param context
	 *            值的序列化上下文
	 * @return 编写结果
	 * @throws TypeMappingException
	 *             序列化可能抛出的异常
	 */
	public abstract SOAPElement serialize(Object value, QName xmlType,
			Class javaType, QName offerXMLTypeQName,
			SerializationContextImpl serializationContextImpl)
			throws TypeMappingException;

	/**
	 * Matches the single mechanism type listed by SerializerFactoryImpl.
	 */
	public String getMechanismType() {
		return "ACT SAAJ";
	}

	/**
	 * 为NamedIdentification增加xsi:type属性值
	 * 
	 * @param element
	 *            需要为其添加xsi:type属性的DOM Element
	 * @param xmlType
	 *            xmlType
	 * @throws TypeMappingException
	 *             出现错误
	 */
	protected static void addXsitypeAttr(SOAPElement element, QName xmlType)
			throws TypeMappingException {
		// When the QName has no prefix, one is chosen from the namespace. For example, the XML
		// Schema URI with local part int gives xsd:int, and any other non-empty URI gives tns0. If
		// both prefix and URI are empty, only the bare local name is written.
		try {
			String nameSpacePrefix = xmlType.getPrefix();
			String nameSpaceURI = xmlType.getNamespaceURI();

			if ((null == nameSpacePrefix) || ("".equals(nameSpacePrefix))) {
				if ((null != nameSpaceURI) && (!"".equals(nameSpaceURI))) {
					if (nameSpaceURI.equals("http://www.w3.org/2001/XMLSchema")) {
						nameSpacePrefix = "xsd";
					} else if ("http://schemas.xmlsoap.org/soap/encoding/"
							.equals(nameSpaceURI)) {
						nameSpacePrefix = "soapenc";
					} else {
						nameSpacePrefix = "tns0";
					}
				} else {
					nameSpacePrefix = "";
				}
			}

			// xsd and soapenc prefixes get no namespace declaration here. Any other prefix,
			// whether tns0 or taken from the QName, is declared on the element itself.
			if ("".equals(nameSpacePrefix)) {
				element.addAttribute(TMConstants.NAME_XSITYPE, xmlType
						.getLocalPart());
			} else {
				if (nameSpacePrefix.equals("xsd")
						|| nameSpacePrefix.equals("soapenc")) {
					String name = xmlType.getLocalPart();
					String value = nameSpacePrefix + ':' + name;
					element.addAttribute(TMConstants.NAME_XSITYPE, value);
				} else {
					element
							.addNamespaceDeclaration(nameSpacePrefix,
									nameSpaceURI);

					String name = xmlType.getLocalPart();
					String value = nameSpacePrefix + ':' + name;
					element.addAttribute(TMConstants.NAME_XSITYPE, value);
				}
			}
		} catch (Exception ex) {
			// Any failure while adding the attribute or the declaration is rethrown as a
			// TypeMappingException.
			throw new TypeMappingException(ex);
		}
	}

	/**
	 * 为NamedIdentification增加nil属性
	 * 
	 * @param element
	 *            需要为其添加nil属性的DOM Element
	 */
	protected static void addNilAttr(SOAPElement element) {
		// Sets the nil attribute to true, which isNil in DeserializerImpl accepts.
		try {
			Name nameXsiNil = TMConstants.NAME_NIL;
			// A failure here is logged and not rethrown, so the caller carries on even if no
			// attribute was added.
			element.addAttribute(nameXsiNil, "true");
		} catch (Exception e) {
			// should not happen
			log.error(e);
		}
	}

	/**
	 * Loads a class by name and turns a ClassNotFoundException into a NoClassDefFoundError
	 * carrying the same message.
	 */
	static Class class$(String class_name) {
		try {
			return Class.forName(class_name);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	static Class class$org$act$soap$encoding$SerializerImpl;
}
