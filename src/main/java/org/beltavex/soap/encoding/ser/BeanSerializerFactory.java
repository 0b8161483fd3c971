/*
 * Builds serializer factories for JavaBean types. The base class is handed the BeanSerializer
 * class, or EnumSerializer when JavaUtils reports the Java type as an enum class. Both classes are
 * resolved by name only once and cached in static fields shared across all instances.
 */
package org.beltavex.soap.encoding.ser;

import javax.xml.namespace.QName;

import org.beltavex.soap.encoding.SerializerFactoryImpl;
import org.beltavex.soap.util.JavaUtils;

/**
 * JavaBean Serialization Factory.
 * 
 */
public class BeanSerializerFactory extends SerializerFactoryImpl {
   
   /**
    * Stays null until a constructor first loads the class.
    */
   static Class beanSerializerClass = null;
   static Class enumSerializerClass = null;
    
    /**
     * Constructor.
     * @param javaType Java class of generated Serializer
     * @param xmlType qualified name of xml type
     */
   public BeanSerializerFactory(Class javaType, QName xmlType) {
      super(beanSerializerClass == null ?
            (beanSerializerClass =
                 loadClass("org.beltavex.soap.encoding.ser.BeanSerializer")) : 
            beanSerializerClass, xmlType, javaType);
     
      // if Enum, use that instead
      if (JavaUtils.isEnumClass(javaType)) {
         // Overwrites the serializer class set by super, since this check cannot run before the
         // base constructor.
         mSerClass = enumSerializerClass == null ?
             (enumSerializerClass =
                  loadClass("org.beltavex.soap.encoding.ser.EnumSerializer"))
             :
             enumSerializerClass;
      }
   }
   
   /**
    * Reports a missing class as NoClassDefFoundError, an Error, so callers need no catch.
    */
   static Class loadClass(String className) {
      try {
         return Class.forName(className);
      } catch (java.lang.ClassNotFoundException e) {
         throw new NoClassDefFoundError(e.getMessage());
      }
   }
}
