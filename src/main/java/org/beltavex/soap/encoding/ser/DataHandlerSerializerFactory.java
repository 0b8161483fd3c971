/*
 * Supplies serializer factories bound to DataHandlerSerializer. The class is resolved by name on
 * the first two-argument construction and cached in a static field that later factories reuse.
 */
package org.beltavex.soap.encoding.ser;

import javax.xml.namespace.QName;

import org.beltavex.soap.encoding.SerializerFactoryImpl;

public class DataHandlerSerializerFactory extends SerializerFactoryImpl {
   
   static Class dataHandlerSerializerClass = null;
   /**
    * Constructor.
    * @param javaType Java class of generated Serializer
    * @param xmlType qualified name of xml type
    */
   public DataHandlerSerializerFactory(Class javaType, QName xmlType) {
      super(dataHandlerSerializerClass == null ?
            (dataHandlerSerializerClass =
                loadClass("org.beltavex.soap.encoding.ser.DataHandlerSerializer")) :
                dataHandlerSerializerClass, xmlType, javaType);
   }

   /**
    * Does not resolve or cache the serializer class.
    */
   public DataHandlerSerializerFactory() {
   }
   
   /**
    * Turns ClassNotFoundException into NoClassDefFoundError, so callers need not catch a checked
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
