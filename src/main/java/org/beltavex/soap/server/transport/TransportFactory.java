package org.beltavex.soap.server.transport;

import java.util.HashMap;

import org.beltavex.soap.util.i18n.Message;

public class TransportFactory {
	private HashMap transportRegistryMap;

	static Class httpTransportClass;

	/**
	 * Create a new instance with the HTTP transport registered.
	 */
	private TransportFactory() {
		// Each new factory starts with only "http" registered, mapped to a class name rather than
		// a class.
		transportRegistryMap = new HashMap();
		transportRegistryMap
				.put(
						"http",
						((httpTransportClass == null) ? (httpTransportClass = classForName("org.beltavex.soap.server.transport.http.HTTPTransport"))
								: httpTransportClass)
								.getName());
	}

	/**
	 * Loads a class by name, rethrowing a failure as NoClassDefFoundError.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException exc) {
			throw new NoClassDefFoundError(exc.getMessage());
		}
	}

	/**
	 * Create a new Transport instance of the specified type
	 * @return The new instance
	 */
	public Transport createTransport(String type) throws TransportException {
		if (null == type) {
			throw new TransportException(Message.getMessage("ERR_TP_NullArgument"));
		}
		// Keys are compared exactly, so "HTTP" does not find the "http" entry.
		String transportName = (String) transportRegistryMap.get(type);
		if (null == transportName) {
			throw new TransportException(Message.getMessage("unknownTransportType", type));
		}
		Transport transport = null;
		try {
			// Loading through the context class loader lets classes seen by the current thread's
			// loader be used, such as web application classes.
			ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
			Class transportImpl = classLoader.loadClass(transportName);
			// newInstance needs a public no-argument constructor; any failure, including a class
			// that is not a Transport, comes back as TransportException.
			transport = (Transport) transportImpl.newInstance();
		} catch (Exception ex) {
			throw new TransportException(Message.getMessage("newInstanceException", ex.getMessage()), ex);
		}
		return transport;
	}

	/**
	 * get the type to classname mapping
	 * @return The type to classname mapping
	 */
	public HashMap getTransportRegistryMap() {
		// The live map is returned, so changes to it bypass the checks in registerTransport.
		return transportRegistryMap;
	}

	public static TransportFactory newInstance() {
		return new TransportFactory();
	}

	/**
	 * Register an instance of the specified type
	 */
	public void registerTransport(String type, String className) throws TransportException {
		if (null == type || null == className) {
			throw new TransportException(Message.getMessage("ERR_TP_NullArgument"));
		}
		try {
			ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
			// The class is loaded only to check that it exists; a later registration of the same
			// type replaces the earlier one.
			classLoader.loadClass(className);
		} catch (ClassNotFoundException ex) {
			throw new TransportException(Message.getMessage("classNotFound", className), ex);
		}
		transportRegistryMap.put(type, className);
	}

	/**
	 * Remove an instance of the specified type
	 */
	public void removeTransport(String transportType) throws TransportException {
		// A null type, or one never registered, throws instead of being ignored.
		String transportName = (String) transportRegistryMap.get(transportType);
		if (null == transportName) {
			throw new TransportException(Message.getMessage("unknownTransportType", transportType));
		}
		transportRegistryMap.remove(transportType);
	}

}
