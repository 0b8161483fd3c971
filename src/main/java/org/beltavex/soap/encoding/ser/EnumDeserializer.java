/*
 * Turns an element's text back into a constant declared by javaType: the public static field of
 * that exact type whose value prints as the text. Nil gives null, and no match or a reflection
 * failure gives a TypeMappingException.
 */
package org.beltavex.soap.encoding.ser;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import javax.xml.namespace.QName;
import javax.xml.soap.SOAPElement;

import org.beltavex.soap.encoding.DeserializationContextImpl;
import org.beltavex.soap.encoding.DeserializerImpl;
import org.beltavex.soap.encoding.TypeMappingException;
import org.beltavex.soap.util.i18n.Message;

/**
 * The inverse of EnumSerializer: the text names the public static constant of javaType whose
 * toString() it is.
 */
public class EnumDeserializer extends DeserializerImpl {
	public Object deserialize(SOAPElement element, QName xmlType, Class javaType, DeserializationContextImpl context)
	throws TypeMappingException {
		if (isNil(element)) return null;
		String text = element.getValue();
		try {
			Field[] fields = javaType.getDeclaredFields();
			for (int i = 0; i < fields.length; i++) {
				int mod = fields[i].getModifiers();
				// Only fields that javaType declares itself count. The text is compared as is,
				// untrimmed and case-sensitive, and the first match in declaration order wins.
				if (Modifier.isPublic(mod) && Modifier.isStatic(mod) && fields[i].getType() == javaType
						&& fields[i].get(null).toString().equals(text))
					return fields[i].get(null);
			}
		} catch (Exception ex) {
			throw new TypeMappingException(ex);
		}
		// A null or unmatched text ends here, with the class name and the text in the message.
		throw new TypeMappingException(Message.getMessage("ERR_TM_badEnum", javaType.getName(), text));
	}
}
