package org.beltavex.soap.client;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;

import javax.xml.namespace.QName;
import javax.xml.rpc.JAXRPCException;

import org.beltavex.soap.util.i18n.Message;

/**
 * The Proxy class of the client of Rpc/Encoded.
 */

public class ClientProxy implements InvocationHandler
{
    /**
     * The attribution call used when the proxy invoke the method.
     */
	private Call call = null;

	/**
	 * Cached Class objects, filled lazily by classForName when an error message needs the type
	 * name.
	 */
	static Class booleanClass;
    /**
     * The constructor with a parameter call, used while you can provide the
     * parameter call.
     * 
     * @param _call
     *            The call will be associated to the proxy.
     */
    public ClientProxy(Call _call)
    {
        call = _call;
    }

    /**
     * The constructor used while the call is not ready.
     */
    protected ClientProxy()
    {

    }

    /**
     * Loads a class by name, turning a missing class into an error.
     * 
     * @param className
     *            The fully qualified name of the class.
     * @return The loaded class.
     */
    static Class classForName(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * The properties' hashmap.
     */
    private HashMap properties = new HashMap(4);

    /**
     * This method is used to get the value of the properties of the call.
     * 
     * @param name
     *            The name of the properties.
     * @return The value of the properties.
     * @see #setProperty(String, Object)
     */
    private final Object getProperty(String name)
    {
        if (null == name)
        {
            throw new JAXRPCException(Message.getMessage("ERR_ClientProxy_invalidPropName"));
        }
        // A name that was never set is an error rather than a null result, because setProperty
        // never stores null.
        if (!properties.containsKey(name))
        {
            throw new JAXRPCException(Message.getMessage("ERR_ClientProxy_unsupportedProperty", name));
        }
        Object ret = properties.get(name);
        return ret;
    }

    /**
     * This method is used to get a set of names of the properties.
     * 
     * @return The set of the names of the properties.
     */
    private final Iterator getPropertyNames()
    {
        return properties.keySet().iterator();
    }

    static Class stringClass;
    
    /**
     * The exact function that do the remote invoking about the dynamic proxy.
     * 
     * @param proxy
     *            The proxy itself, not used.
     * @param method
     *            The information of the method to be invoked.
     * @param params
     *            The parameters of the method.
     * @return The return value of the remote invoking.
     * @throws java.lang.Throwable
     *             An exception from the remote call.
     */
    public final Object invoke(Object proxy, Method method, Object[] params) throws java.lang.Throwable
    {
    	Object ret = null;
    	//Process the proxy meta-object operations
    	if ("_setProperty".equals(method.getName()))
    	{
    		if (null != params && 2 == params.length && params[0] instanceof String)
    		{
    			setProperty((String)params[0], params[1]);
    			return null;
    		}
    		else
    			throw new JAXRPCException(Message.getMessage("ERR_ClientProxy_invalidProp"));				
    	}
    	else if ("_getProperty".equals(method.getName()))
    	{
    		if (null != params && 1 == params.length && params[0] instanceof String)
    		{
    			return getProperty((String)params[0]);
    		}
    		else
    			throw new JAXRPCException(Message.getMessage("ERR_ClientProxy_invalidProp"));				
    	}
    	else if ("_getPropertyNames".equals(method.getName()))
    	{
    		// _getPropertyNames takes no arguments; a null or empty argument array are both
    		// accepted.
    		if (null == params || 0 == params.length)
    			return getPropertyNames();
    		else
    			throw new JAXRPCException(Message.getMessage("ERR_ClientProxy_invalidProp"));				
    	}
    	
        // The methods of Object are answered locally instead of being sent as remote operations.
        if (method.getDeclaringClass() == Object.class)
        {
            if ("equals".equals(method.getName()))
            {
                return Boolean.valueOf(null != params && 1 == params.length && proxy == params[0]);
            }
            if ("hashCode".equals(method.getName()))
            {
                return System.identityHashCode(proxy);
            }
            if ("toString".equals(method.getName()))
            {
                return proxy.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(proxy));
            }
        }
        // The shared call is recycled before each remote invocation so that state from a previous
        // call does not leak into this one; the proxy's properties are then copied onto it again,
        // which is why they live in the proxy rather than the call.
        call.recycle();
        Iterator iter = properties.keySet().iterator();
        String propertyName = null;
        int size = properties.size();
        // The loop runs exactly size times over the key iterator; adding a property concurrently
        // during this loop would break the iterator.
        for (int i = 0; i < size; i++)
        {
            propertyName = (String) iter.next();
            // Set the properties of the call by the properties of the proxy.
            if (propertyName.equals("javax.xml.rpc.service.endpoint.address"))
            {
                call.setTargetEndpointAddress((String) properties.get(propertyName));
            }
            else
            {
                call.setProperty(propertyName, properties.get(propertyName));
            }
        }
        // The operation is named by the Java method name in the WSDL target namespace, so
        // interface method names must match the WSDL operation names exactly.
        call.setOperationName(new QName(call.getService().getDefinition().getTargetNamespace(), method.getName()));
        Class returnType = method.getReturnType();
        // The declared return type of the interface method tells the call which Java type to
        // produce from the response.
        call.returnType.setJavaType(returnType);
        ret = call.invoke(params);
        return ret;
    }

    /**
     * This method is used to set the values of the properties of the call.
     * 
     * @param name
     *            The name of the properties.
     * @param value
     *            The value of the properties.
     * @see #getProperty(String)
     */
    private final void setProperty(String name, Object value)
    {
        if (null == name)
        {
            throw new JAXRPCException(Message.getMessage("ERR_ClientProxy_invalidPropName"));
        }
        if (null == value)
        {
            throw new JAXRPCException(Message.getMessage("ERR_ClientProxy_invalidPropValue"));
        }
        // Only four property names are accepted; each is type-checked before storing, and any
        // other name is rejected.
        if (name.equals("javax.xml.rpc.security.auth.username"))
        {
            if (!(value instanceof String))
            {
                // The String class is loaded lazily and cached in a static field the first time a
                // type error needs its name.
                throw new JAXRPCException(Message.getMessage("ERR_ClientProxy_invalidPropValueType", ((stringClass == null) ? (stringClass = classForName("java.lang.String")) : stringClass).getName(), value.getClass().getName()));
            }
            properties.put("javax.xml.rpc.security.auth.username", value);
        }
        else if (name.equals("javax.xml.rpc.security.auth.password"))
        {
            if (!(value instanceof String))
            {
                throw new JAXRPCException(Message.getMessage("ERR_ClientProxy_invalidPropValueType", ((stringClass == null) ? (stringClass = classForName("java.lang.String")) : stringClass).getName(), value.getClass().getName()));
            }
            properties.put("javax.xml.rpc.security.auth.password", value);
        }
        else if (name.equals("javax.xml.rpc.service.endpoint.address"))
        {
            if (!(value instanceof String))
            {
                throw new JAXRPCException(Message.getMessage("ERR_ClientProxy_invalidPropValueType", ((stringClass == null) ? (stringClass = classForName("java.lang.String")) : stringClass).getName(), value.getClass().getName()));
            }
            properties.put("javax.xml.rpc.service.endpoint.address", value);
        }
        else if (name.equals("javax.xml.rpc.session.maintain"))
        {
            if (!(value instanceof Boolean))
            {
                throw new JAXRPCException(Message.getMessage("ERR_ClientProxy_invalidPropValueType", ((booleanClass == null) ? (booleanClass = classForName("java.lang.Boolean")) : booleanClass).getName(), value.getClass().getName()));
            }
            properties.put("javax.xml.rpc.session.maintain", value);
        }
        else
        {
            throw new JAXRPCException(Message.getMessage("ERR_ClientProxy_unsupportedProp"));
        }
    }
}
