/*
 * Builds deserializer factories for JavaBean types. The base class is given the BeanDeserializer
 * class, or EnumDeserializer when JavaUtils reports the Java type as an enum class. Each of those
 * classes is loaded by name on first need and kept in a static field that all instances reuse.
 */
package org.beltavex.soap.encoding.ser;

import javax.xml.namespace.QName;

import org.beltavex.soap.encoding.DeserializerFactoryImpl;
import org.beltavex.soap.util.JavaUtils;

/**
 * JavaBean Deserializer factory.
 * 
 */
public class BeanDeserializerFactory extends DeserializerFactoryImpl {
   
   /**
    * Null until the first constructor call loads the class.
    */
   static Class beanDeserializerClass = null;
   static Class enumDeserializerClass = null;

   /**
    * Constructor.
    * @param javaType Java class of generated Deserializer
    * @param xmlType qualified name of xml type
    */
   public BeanDeserializerFactory(Class javaType, QName xmlType) {
      super(beanDeserializerClass == null ?
              (beanDeserializerClass =
                      loadClass("org.beltavex.soap.encoding.ser.BeanDeserializer")) :
              beanDeserializerClass,
          xmlType, javaType);
      
      // if Enum, use that instead
      if (JavaUtils.isEnumClass(javaType)) {
         // Replaces the class passed to super, because the enum check can only run after the base
         // constructor.
         mDeserClass = enumDeserializerClass == null ?
                 (enumDeserializerClass =
                     loadClass("org.beltavex.soap.encoding.ser.EnumDeserializer"))
                 :
                 enumDeserializerClass;
      }
   }
   
   /**
    * Turns the checked ClassNotFoundException into an unchecked Error, so the constructors declare
    * no exception.
    */
   static Class loadClass(String className) {
      try {
         return Class.forName(className);
      } catch (java.lang.ClassNotFoundException e) {
         throw new NoClassDefFoundError(e.getMessage());
      }
   }
}
