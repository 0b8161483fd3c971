/*
 * Writes an enumeration-style object as a SOAP element whose text is its toString result. It also
 * describes such a class in schema as a simpleType that restricts the class's value type.
 * serialize creates the element, sets xsi:type and nil for null, then takes the text from
 * getValueAsString. writeSchema inspects the class by reflection: the return type of getValue()
 * becomes the base, and its public static final fields of that type become the allowed values. The
 * result is registered with Types under the XML type name.
 */
package org.beltavex.soap.encoding.ser;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import javax.xml.namespace.QName;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPFactory;

import org.beltavex.soap.encoding.SerializationContextImpl;
import org.beltavex.soap.encoding.SerializerImpl;
import org.beltavex.soap.encoding.TypeMappingException;
import org.beltavex.soap.util.JavaUtils;
import org.beltavex.soap.util.TMConstants;
import org.beltavex.soap.util.XMLUtils;
import org.beltavex.soap.wsdl.java2wsdl.Types;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 *   ACT implementation of enum serializer
 */
public class EnumSerializer extends SerializerImpl {
    /**
     * Looks toString up on the declared javaType rather than on the value's runtime class and
     * calls it with no arguments. A failed lookup or invocation becomes TypeMappingException,
     * including a value that is not an instance of javaType.
     */
    private static String getValueAsString(final Object value,
                                           final Class javaType)
            throws TypeMappingException {
        try {
            Method toStringMethod = javaType.getMethod("toString", null);
            return (String) toStringMethod.invoke(value, null);
        } catch (Exception ex) {
            throw new TypeMappingException(ex);
        }
    }

    public SOAPElement serialize(final Object value,
                                 final QName valueName,
                                 final Class javaType,
                                 final QName xmlType,
                                 final SerializationContextImpl context)
            throws TypeMappingException {
        SOAPElement soapElement;
        try {
            SOAPFactory sef = TMConstants.SOAPFACTORY_INSTANCE;
            soapElement = sef.createElement(valueName.getLocalPart());
            addXsitypeAttr(soapElement, xmlType);

            // A null value still carries xsi:type, so the receiver sees a typed nil element.
            if (null == value) {
                addNilAttr(soapElement);
                return soapElement;
            }

            String strValue = getValueAsString(value, javaType);
            soapElement.addTextNode(strValue);
        } catch (Exception ex) {
            throw new TypeMappingException(ex);
        }
        return soapElement;
    }

    /**
     * Generates:
     * <pre>
     * &lt;simpleType name="ACTEnum"&gt;
     *  &lt;restriction base="xsd:unsignedByte"&gt;
     *   &lt;enumeration value="1" /&gt;  &lt;!-- CLASS1 --&gt;
     *   &lt;enumeration value="2" /&gt;  &lt;!-- CLASS2 --&gt;
     *  &lt;/restriction&gt;
     * &lt;/simpleType&gt;
     * </pre>
     */
    public Element writeSchema(Class javaType,
                               QName xmlType,
                               Types types)
            throws TypeMappingException {
        try {
            Document doc = XMLUtils.getDOMBuilder().newDocument();

            // We only handle Enum's here.
            // Non-Enum classes won't be represented in this manner.
            if (!JavaUtils.isEnumClass(javaType)) {
                // Returning null here means no schema element is built or registered for the
                // class.
                return null;
            }

            // The base type is the 'value' class (the return type of the getValue() method).
            Method m = javaType.getMethod("getValue", null);
            // A class without a public no-argument getValue() throws NoSuchMethodException, which
            // the catch below reports as TypeMappingException.
            Class base = m.getReturnType();

            // Output the restriction simple type for the Enum class
            Element simpleType = doc.createElement("simpleType");
            simpleType.setAttribute("name", xmlType.getLocalPart());
            Element restriction = doc.createElement("restriction");
            simpleType.appendChild(restriction);
            // Types maps the Java base class to its qualified XML name, and that string becomes
            // the restriction's base attribute.
            QName baseTypeQName = types.getTypeQName(base);
            String baseType = types.getQNameString(baseTypeQName);
            restriction.setAttribute("base", baseType);

            Field[] fields = javaType.getDeclaredFields();
            for (int i = 0; i < fields.length; i++) {
                // Find the fields which represent enumeration values
                Field field = fields[i];
                int mod = field.getModifiers();
                if (Modifier.isPublic(mod) &&
                        Modifier.isStatic(mod) &&
                        Modifier.isFinal(mod) &&
                        (field.getType() == base)) {

                    Element enumeration = doc.createElement("enumeration");
                    enumeration.setAttribute("value", field.get(null).toString());
                    restriction.appendChild(enumeration);
                }
            }

            // The simpleType is both stored in types under xmlType and returned to the caller.
            types.putSchemaElement(xmlType, simpleType);
            return simpleType;
        } catch (Exception ex) {
            throw new TypeMappingException(ex);
        }
    }
}
