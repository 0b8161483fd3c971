package org.beltavex.soap.encoding.ser.bean;

import java.beans.IndexedPropertyDescriptor;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;

import org.beltavex.soap.util.i18n.Message;

/**
 * Wraps a PropertyDescriptor and provides some enriched functionality.
 */
public class BeanPropertyDescriptor
{
  /**
   * Left null by the no-argument constructor, so a subclass using it must assign this before any
   * other method runs; every method dereferences it.
   */
  protected PropertyDescriptor myPD = null;

  protected BeanPropertyDescriptor()
  {
  }

  public BeanPropertyDescriptor(PropertyDescriptor pd)
  {
    myPD = pd;
  }

  // Get the value of an indexed property
  public Object get(Object obj, int index)
    throws java.lang.reflect.InvocationTargetException,
           java.lang.IllegalAccessException
  {
    // Without an indexed getter, the whole array is read through the plain getter and the element
    // is taken from it. A null array or an index out of range makes Array.get throw.
    if (!isIndexed())
      return Array.get(get(obj), index);
    IndexedPropertyDescriptor id = (IndexedPropertyDescriptor) myPD;
    return id.getIndexedReadMethod().invoke(obj, new Object[] { new Integer(index) });
  }

  // Get the value of a non-indexed property
  public Object get(Object obj)
    throws java.lang.reflect.InvocationTargetException,
           java.lang.IllegalAccessException
  {
    // A missing getter is reported as IllegalAccessException rather than a NullPointerException.
    if (null != myPD.getReadMethod())
      return myPD.getReadMethod().invoke(obj, new Object[] { });
    throw new java.lang.IllegalAccessException(Message.getMessage("ERR_TM_badGetter"));
  }

  public String getName()
  {
    return myPD.getName();
  }

  // Get the Java type of the property. This works for both indexed and
  // non-indexed properties.
  public Class getType()
  {
    // For an indexed property this is the element type, not the array type.
    if (isIndexed())
      return ((IndexedPropertyDescriptor)myPD).getIndexedPropertyType();
    return myPD.getPropertyType();
  }

  // Grow the array so it can hold the index 'length'. Construct and set
  // the array if it hasn't been initialized yet
  protected void growArrayToSize(Object obj, Class theClass, int length)
    throws java.lang.reflect.InvocationTargetException,
           java.lang.IllegalAccessException
  {
    // See if we actually need to do anything
    Object arrObj = get(obj);
    // The array must hold index 'length', so its size must be greater than it. For example,
    // setting index 3 on a 3-element array builds a 4-element array and copies the old 3 across.
    if (null != arrObj && Array.getLength(arrObj) > length)
      return;

    // Construct a new array object of the requested length
    Object newArrObj = Array.newInstance(theClass, length + 1);

    // Copy the old array to the new array and set it in the original object
    if (null != arrObj)
      System.arraycopy(arrObj, 0, newArrObj, 0, Array.getLength(arrObj));
    set(obj, newArrObj);
  }

  /** @return whether or not this object is actually an IndexedPropertyDescriptor */
  public boolean isIndexed()
  {
    return myPD instanceof IndexedPropertyDescriptor;
  }

  public boolean isReadable()
  {
    return (null != myPD.getReadMethod());
  }

  public boolean isWriteable()
  {
    return (null != myPD.getWriteMethod());
  }

  // Set the value of an indexed property
  public void set(Object obj, int index, Object value)
    throws java.lang.reflect.InvocationTargetException,
           java.lang.IllegalAccessException
  {
    if (isIndexed())
    {
      IndexedPropertyDescriptor id = (IndexedPropertyDescriptor) myPD;
      // Grow the array, if necessary
      growArrayToSize(obj, id.getIndexedPropertyType(), index);
      // Now set the value
      id.getIndexedWriteMethod().invoke(obj, new Object[] { new Integer(index), value });
    }
    else
    {
      // @FIXME If the component type of the array isn't the same as the Java
      // type of the property, will we get an error?
      // Get the array, then set the entry
      Object arrObj = get(obj);
      // This path never grows the array, so the index must already be in range and the array must
      // not be null.
      Array.set(arrObj, index, value);
      // There's no need to set it back since modifying the 'arrObj' should
      // be enough
    }
  }

  // Set the value of a non-indexed property
  public void set(Object obj, Object value)
    throws java.lang.reflect.InvocationTargetException,
           java.lang.IllegalAccessException
  {
    if (null != myPD.getWriteMethod())
    {
      myPD.getWriteMethod().invoke(obj, new Object[] { value });
      return;
    }
    throw new java.lang.IllegalAccessException(Message.getMessage("ERR_TM_badSetter"));
  }
} // BeanPropertyDescriptor
