/*
 * Supplies deserializer factories bound to DataHandlerDeserializer. That class is loaded by name
 * the first time the two-argument constructor runs and is kept in a static field for every later
 * factory.
 */
package org.beltavex.soap.encoding.ser;

import javax.xml.namespace.QName;

import org.beltavex.soap.encoding.DeserializerFactoryImpl;

public class DataHandlerDeserializerFactory extends DeserializerFactoryImpl {
   
   static Class dataHandlerDeserializerClass = null;
   /**
    * Constructor.
    * @param javaType Java class of generated Deserializer
    * @param xmlType qualified name of xml type
    */
   public DataHandlerDeserializerFactory(Class javaType, QName xmlType) {
      super(dataHandlerDeserializerClass == null ?
            (dataHandlerDeserializerClass =
                loadClass("org.beltavex.soap.encoding.ser.DataHandlerDeserializer")) :
                dataHandlerDeserializerClass, xmlType, javaType);
   }

   /**
    * Skips loading and caching the deserializer class.
    */
   public DataHandlerDeserializerFactory() {
   }
   
   /**
    * Reports a missing class as NoClassDefFoundError, an Error, instead of the checked exception.
    */
   static Class loadClass(String className) {
      try {
         return Class.forName(className);
      } catch (java.lang.ClassNotFoundException e) {
         throw new NoClassDefFoundError(e.getMessage());
      }
   }
}
