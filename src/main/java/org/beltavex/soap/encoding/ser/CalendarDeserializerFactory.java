/*
 * Supplies deserializer factories bound to CalendarDeserializer. That class is loaded by name on
 * the first constructor call with arguments and cached in a static field for later factories.
 */
package org.beltavex.soap.encoding.ser;

import javax.xml.namespace.QName;

import org.beltavex.soap.encoding.DeserializerFactoryImpl;

public class CalendarDeserializerFactory extends DeserializerFactoryImpl {
   
   static Class calendarDeserializerClass = null;
   /**
    * Constructor.
    * @param javaType Java class of generated Deserializer
    * @param xmlType qualified name of xml type
    */
   public CalendarDeserializerFactory(Class javaType, QName xmlType) {
      super(calendarDeserializerClass == null ?
            (calendarDeserializerClass =
                loadClass("org.beltavex.soap.encoding.ser.CalendarDeserializer")) :
                calendarDeserializerClass, xmlType, javaType);
   }

   /**
    * Does not load or cache the deserializer class.
    */
   public CalendarDeserializerFactory() {
   }
   
   /**
    * A missing class surfaces as NoClassDefFoundError, an unchecked Error.
    */
   static Class loadClass(String className) {
      try {
         return Class.forName(className);
      } catch (java.lang.ClassNotFoundException e) {
         throw new NoClassDefFoundError(e.getMessage());
      }
   }
}
