/*
 * Answers class questions for the type mapping: primitive-to-wrapper lookup, whether a class looks
 * like a JAX-RPC enumeration or a JavaBean, and short names. isConvertable checks by kind the
 * cases that convert handles, and convert coerces numbers, strings, dates and array or collection
 * values into the target class.
 */
package org.beltavex.soap.util;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Vector;

/**
 * Java class helpers of the type mapping.
 */
public class JavaUtils {
  private static final Class[][] WRAPPERS = {
      {boolean.class, Boolean.class}, {byte.class, Byte.class}, {char.class, Character.class},
      {short.class, Short.class}, {int.class, Integer.class}, {long.class, Long.class},
      {float.class, Float.class}, {double.class, Double.class}, {void.class, Void.class}};

  /**
   * @return the wrapper class of a primitive class, else the class itself
   */
  public static Class getWrapperClass(Class cls) {
    // A linear scan of WRAPPERS; a class that is not primitive, such as String, falls through and
    // comes back unchanged.
    for (int i = 0; i < WRAPPERS.length; i++)
      if (WRAPPERS[i][0] == cls)
        return WRAPPERS[i][1];
    return cls;
  }

  /**
   * A JAX-RPC enumeration class: a public getValue() and public static final constants of its
   * own type.
   */
  public static boolean isEnumClass(Class cls) {
    if (cls == null || cls.isPrimitive() || cls.isArray())
      return false;
    try {
      Method m = cls.getMethod("getValue", new Class[0]);
      if (m.getReturnType() == void.class)
        return false;
    } catch (NoSuchMethodException e) {
      return false;
    }
    Field[] fields = cls.getDeclaredFields();
    for (int i = 0; i < fields.length; i++) {
      int mod = fields[i].getModifiers();
      // Only fields the class declares itself count, and one public static field of the exact
      // class type is enough.
      if (Modifier.isPublic(mod) && Modifier.isStatic(mod) && fields[i].getType() == cls)
        return true;
    }
    return false;
  }

  /**
   * A JavaBean class: a public concrete class with a public no-argument constructor.
   */
  public static boolean isBeanClass(Class cls) {
    if (cls == null || cls.isPrimitive() || cls.isArray() || cls.isInterface()
        || Modifier.isAbstract(cls.getModifiers()) || !Modifier.isPublic(cls.getModifiers()))
      return false;
    try {
      cls.getConstructor(new Class[0]);
      return true;
    } catch (NoSuchMethodException e) {
      return false;
    }
  }

  /**
   * "com.act.example.Book" -> "Book"
   */
  public static String extractShortClassName(String className) {
    // Keeps the part after the last dot with $ replaced, so "a.b.Outer$Inner" gives "Outer_Inner";
    // a name without dots stays whole.
    return className.substring(className.lastIndexOf('.') + 1).replace('$', '_');
  }

  public static boolean isConvertable(Object value, Class target) {
    // Null counts as convertible to any target, primitive ones included.
    if (value == null || target.isInstance(value))
      return true;
    Class wrapper = getWrapperClass(target);
    if (wrapper.isInstance(value))
      return true;
    // Only the kind of value is checked; a String passes whether or not it parses as a number.
    if (Number.class.isAssignableFrom(wrapper))
      return value instanceof Number || value instanceof String;
    if (wrapper == Boolean.class || wrapper == Character.class)
      return value instanceof String;
    if (target == Date.class)
      return value instanceof Calendar;
    if (target == Calendar.class)
      return value instanceof Date;
    if (target.isArray() || Collection.class.isAssignableFrom(target))
      return value.getClass().isArray() || value instanceof Collection;
    return false;
  }

  /**
   * Converts a value to the target class; a value that can't be converted comes back as it is.
   */
  public static Object convert(Object value, Class target) {
    if (value == null || target.isInstance(value))
      return value;
    Class wrapper = getWrapperClass(target);
    if (wrapper.isInstance(value))
      return value;
    String s = value.toString();
    if (value instanceof Number || value instanceof String) {
      // Numbers narrow the Java way, so Long 300 to Byte gives 300 - 256 = 44; a String is parsed
      // and may throw NumberFormatException.
      if (wrapper == Integer.class) return Integer.valueOf(value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(s));
      if (wrapper == Long.class) return Long.valueOf(value instanceof Number ? ((Number) value).longValue() : Long.parseLong(s));
      if (wrapper == Short.class) return Short.valueOf(value instanceof Number ? ((Number) value).shortValue() : Short.parseShort(s));
      if (wrapper == Byte.class) return Byte.valueOf(value instanceof Number ? ((Number) value).byteValue() : Byte.parseByte(s));
      if (wrapper == Float.class) return Float.valueOf(value instanceof Number ? ((Number) value).floatValue() : Float.parseFloat(s));
      if (wrapper == Double.class) return Double.valueOf(value instanceof Number ? ((Number) value).doubleValue() : Double.parseDouble(s));
      // BigDecimal and BigInteger parse toString(), so Double 0.5 gives BigDecimal 0.5, while
      // Double 1.5 into BigInteger throws.
      if (wrapper == java.math.BigDecimal.class) return new java.math.BigDecimal(s);
      if (wrapper == java.math.BigInteger.class) return new java.math.BigInteger(s);
    }
    if (value instanceof String) {
      // Boolean.valueOf is true only for "true" in any case, so "1" gives false.
      if (wrapper == Boolean.class) return Boolean.valueOf(s);
      // Only the first character is kept; an empty string falls through and, being neither an
      // array nor a collection, is returned unchanged.
      if (wrapper == Character.class && s.length() > 0) return Character.valueOf(s.charAt(0));
    }
    if (target == Date.class && value instanceof Calendar)
      return ((Calendar) value).getTime();
    if (target == Calendar.class && value instanceof Date) {
      Calendar c = Calendar.getInstance();
      c.setTime((Date) value);
      return c;
    }
    // Arrays and collections are flattened into a list; any other value that reaches this point is
    // returned unchanged.
    List items = new ArrayList();
    if (value instanceof Collection)
      items.addAll((Collection) value);
    else if (value.getClass().isArray())
      for (int i = 0; i < Array.getLength(value); i++)
        items.add(Array.get(value, i));
    else
      return value;
    if (target.isArray()) {
      Object array = Array.newInstance(target.getComponentType(), items.size());
      for (int i = 0; i < items.size(); i++)
        Array.set(array, i, convert(items.get(i), target.getComponentType()));
      return array;
    }
    // A target that ArrayList fits, such as List, Collection or Object, gets the list; any other
    // target gets a Vector.
    return target.isAssignableFrom(ArrayList.class) ? (Object) items : new Vector(items);
  }
}
