/*
 * Supplies deserializer factories bound to DateDeserializer. That class is loaded by name on the
 * first two-argument construction and cached statically for later use.
 */
package org.beltavex.soap.encoding.ser;

import javax.xml.namespace.QName;

import org.beltavex.soap.encoding.DeserializerFactoryImpl;

public class DateDeserializerFactory extends DeserializerFactoryImpl {
   
   static Class dateDeserializerClass = null;
   /**
    * Constructor.
    * @param javaType Java class of generated Deserializer
    * @param xmlType qualified name of xml type
    */
   public DateDeserializerFactory(Class javaType, QName xmlType) {
      super(dateDeserializerClass == null ?
              (dateDeserializerClass =
                      loadClass("org.beltavex.soap.encoding.ser.DateDeserializer")) :
              dateDeserializerClass, xmlType, javaType);
   }

   /**
    * Loads and caches nothing.
    */
   public DateDeserializerFactory() {
   }
   
   /**
    * A missing class is raised as NoClassDefFoundError, an unchecked Error, not a checked
    * exception.
    */
   static Class loadClass(String className) {
      try {
         return Class.forName(className);
      } catch (java.lang.ClassNotFoundException e) {
         throw new NoClassDefFoundError(e.getMessage());
      }
   }
}
