/*
 * Supplies serializer factories bound to CalendarSerializer. The class is loaded by name when the
 * two-argument constructor first runs, then cached statically so it is reused.
 */
package org.beltavex.soap.encoding.ser;

import javax.xml.namespace.QName;

import org.beltavex.soap.encoding.SerializerFactoryImpl;

public class CalendarSerializerFactory extends SerializerFactoryImpl {
   
   static Class calendarSerializerClass = null;
   /**
    * Constructor.
    * @param javaType Java class of generated Serializer
    * @param xmlType qualified name of xml type
    */
   public CalendarSerializerFactory(Class javaType, QName xmlType) {
      super(calendarSerializerClass == null ?
              (calendarSerializerClass =
               loadClass("org.beltavex.soap.encoding.ser.CalendarSerializer")) : 
              calendarSerializerClass, xmlType, javaType);
   }

   /**
    * Neither loads nor caches the serializer class.
    */
   public CalendarSerializerFactory() {
   }
   
   /**
    * Converts the checked lookup failure into NoClassDefFoundError, so constructors throw nothing
    * checked.
    */
   static Class loadClass(String className) {
      try {
         return Class.forName(className);
      } catch (java.lang.ClassNotFoundException e) {
         throw new NoClassDefFoundError(e.getMessage());
      }
   }
}
