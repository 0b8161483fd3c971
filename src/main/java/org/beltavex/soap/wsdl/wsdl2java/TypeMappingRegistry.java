/*
 * Maps XML type QNames from XML Schema, SOAP encoding and two custom namespaces to Java type
 * names, held as strings. The constructor fills one HashMap with built-in pairs. getJavaType first
 * checks three fixed QNames that are never stored in the map, then looks in the map.
 * registerComplexType adds or replaces entries, and any QName that is never registered yields
 * null.
 */
package org.beltavex.soap.wsdl.wsdl2java;

import java.util.HashMap;

import javax.xml.namespace.QName;
import javax.xml.rpc.encoding.XMLType;

public class TypeMappingRegistry {

    // constants

    public static final String XSD_URI = "http://www.w3.org/2001/XMLSchema";
    /**
     * Namespace of the ACT_List, ACT_Vector and ACT_Map QNames, which the constructor stores in
     * the map.
     */
    public static final String ACT_ENCODING_URI =
            "http://act.buaa.edu.cn/encoding/";
    /**
     * Namespace of APACHE_VECTOR and APACHE_MAP, which are matched in getJavaType instead of being
     * stored in the map.
     */
    public static final String APACHESOAP_URI =
            "http://xml.apache.org/xml-soap";
    public static final String SOAPENC_URI =
            "http://schemas.xmlsoap.org/soap/encoding/";

    // Extended xsd types that are not a part of javax.xml.rpc.encoding.XMLType

    static final QName XSD_negativeInteger =
            new QName(XSD_URI, "negativeInteger");
    /**
     * These range-restricted integer types can exceed the long range and are mapped to
     * java.math.BigInteger in the constructor.
     */
    static final QName XSD_nonNegativeInteger =
            new QName(XSD_URI, "nonNegativeInteger");
    static final QName XSD_nonPositiveInteger =
            new QName(XSD_URI, "nonPositiveInteger");
    static final QName XSD_positiveInteger =
            new QName(XSD_URI, "positiveInteger");
    static final QName XSD_unsignedLong = new QName(XSD_URI, "unsignedLong");
    /**
     * Mapped to java.lang.Integer because its range of 0 to 65535 does not fit in short, whose
     * maximum is 32767.
     */
    static final QName XSD_unsignedShort =
            new QName(XSD_URI, "unsignedShort");

    // commonly used xsd types
    static final QName XSD_Integer = new QName(XSD_URI, "integer");
    static final QName XSD_BigDecimal = new QName(XSD_URI, "decimal");

    // act:List
    static final QName ACT_List = new QName(ACT_ENCODING_URI, "List");

    // act:Vector
    static final QName ACT_Vector = new QName(ACT_ENCODING_URI, "Vector");

    // act:Map
    static final QName ACT_Map = new QName(ACT_ENCODING_URI, "Map");

    // soapenc: Array
    public static final QName SOAPENC_ARRAY =
            new QName(SOAPENC_URI, "Array");

    // apache:Vector
    public static final QName APACHE_VECTOR =
            new QName(APACHESOAP_URI, "Vector");

    // apache:Map
    public static final QName APACHE_MAP = new QName(APACHESOAP_URI, "Map");

    // maps
    private HashMap mappingRegistry;

    /**
     * Creates the map and fills it with the built-in pairs. Each QName is put once, so no built-in
     * entry overwrites another.
     */
    public TypeMappingRegistry() {

        mappingRegistry = new HashMap();

        // xsd simpletypes mappings
        mappingRegistry.put(XMLType.XSD_BOOLEAN, "boolean");
        mappingRegistry.put(XMLType.XSD_BYTE, "byte");
        // Both xsd:base64Binary and xsd:hexBinary map to byte[], so a Java name alone cannot tell
        // which XML type it came from.
        mappingRegistry.put(XMLType.XSD_BASE64, "byte[]");
        mappingRegistry.put(XMLType.XSD_DOUBLE, "double");
        mappingRegistry.put(XMLType.XSD_FLOAT, "float");
        mappingRegistry.put(XMLType.XSD_INT, "int");
        mappingRegistry.put(XMLType.XSD_LONG, "long");
        mappingRegistry.put(XMLType.XSD_SHORT, "short");
        mappingRegistry.put(XMLType.XSD_STRING, "java.lang.String");
        mappingRegistry.put(XMLType.XSD_HEXBINARY, "byte[]");
        mappingRegistry.put(XMLType.XSD_DATETIME, "java.util.Calendar");
        mappingRegistry.put(XMLType.XSD_QNAME, "javax.xml.namespace.QName");

        // soap object mappings
        mappingRegistry.put(XMLType.SOAP_BOOLEAN, "java.lang.Boolean");
        // SOAP-encoded types map to wrapper classes while the xsd types above map to primitives:
        // soapenc:int gives java.lang.Integer, but xsd:int gives int.
        mappingRegistry.put(XMLType.SOAP_BYTE, "java.lang.Byte");
        mappingRegistry.put(XMLType.SOAP_FLOAT, "java.lang.Float");
        mappingRegistry.put(XMLType.SOAP_INT, "java.lang.Integer");
        mappingRegistry.put(XMLType.SOAP_LONG, "java.lang.Long");
        mappingRegistry.put(XMLType.SOAP_SHORT, "java.lang.Short");
        mappingRegistry.put(XMLType.SOAP_STRING, "java.lang.String");
        mappingRegistry.put(XMLType.SOAP_DOUBLE, "java.lang.Double");
        mappingRegistry.put(XMLType.SOAP_BASE64, "byte[]");

        // XSD eXtended types
        mappingRegistry.put(XSD_BigDecimal, "java.math.BigDecimal");
        mappingRegistry.put(XSD_negativeInteger, "java.math.BigInteger");
        mappingRegistry.put(XSD_nonNegativeInteger, "java.math.BigInteger");
        mappingRegistry.put(XSD_nonPositiveInteger, "java.math.BigInteger");
        mappingRegistry.put(XSD_positiveInteger, "java.math.BigInteger");
        mappingRegistry.put(XSD_unsignedLong, "java.math.BigInteger");
        mappingRegistry.put(XSD_Integer, "java.math.BigInteger");
        mappingRegistry.put(XSD_unsignedShort, "java.lang.Integer");

        // others
        mappingRegistry.put(ACT_List, "java.util.List");
        mappingRegistry.put(ACT_Vector, "java.util.Vector");
        // ACT_Map resolves to the concrete class java.util.HashMap, the same Java type returned
        // for APACHE_MAP.
        mappingRegistry.put(ACT_Map, "java.util.HashMap");

        // anything else that is not in this list returns null and that
        // should be considered as a java class type
    }

    /**
     * xmlType must not be null, because equals is called on it. QName.equals compares only the
     * namespace URI and local part, so prefixes do not matter.
     */
    public String getJavaType(QName xmlType) {
        if (xmlType.equals(APACHE_VECTOR)) {
            return "java.util.Vector";
        } else if (xmlType.equals(APACHE_MAP)) {
            return "java.util.HashMap";
        } else if (xmlType.equals(SOAPENC_ARRAY)) {
            // Every soapenc:Array resolves to Object[], whatever its item type is.
            return "java.lang.Object[]";
        }
        else {
            // Returns null for any QName that is not in the map.
            return (String) mappingRegistry.get(xmlType);
        }
    }


    /**
     * Replaces any existing entry for the same QName, including built-in ones. Registering
     * APACHE_VECTOR, APACHE_MAP or SOAPENC_ARRAY has no effect on lookups, because getJavaType
     * checks those three before it reads the map.
     */
    public void registerComplexType(QName qname, String javaType) {
        mappingRegistry.put(qname, javaType);
    }

}
