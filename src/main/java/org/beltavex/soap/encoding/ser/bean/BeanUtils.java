package org.beltavex.soap.encoding.ser.bean;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * JavaBean helpers of the bean (de)serializers.
 */
public class BeanUtils {
  /**
   * The properties of a bean class that have both a getter and a setter of the whole value,
   * by name in name order.
   *
   * @return Map of String property name to BeanPropertyDescriptor
   */
  public static Map getProperties(Class javaType) throws IntrospectionException {
    // The LinkedHashMap keeps the order of the descriptor array.
    Map properties = new LinkedHashMap();
    // Stopping at Object.class leaves out getClass(), so "class" never becomes a property.
    PropertyDescriptor[] pds = Introspector.getBeanInfo(javaType, Object.class).getPropertyDescriptors();
    for (int i = 0; i < pds.length; i++) {
      // Read-only and write-only properties are skipped.
      if (null != pds[i].getReadMethod() && null != pds[i].getWriteMethod()) {
        // an indexed property is handed on as a whole array
        PropertyDescriptor pd = new PropertyDescriptor(pds[i].getName(), pds[i].getReadMethod(), pds[i].getWriteMethod());
        properties.put(pd.getName(), new BeanPropertyDescriptor(pd));
      }
    }
    return properties;
  }
}
