/*
 * Backs dynamic proxies of any servlet interface with one InvocationHandler that dispatches on the
 * method name alone, ignoring the interface. Attribute and parameter calls use their maps,
 * getInputStream reads values["body"] and getOutputStream writes into out. Other void calls are
 * recorded in values, and other getters read from values. Several proxies made by as share the
 * same maps.
 */
package org.beltavex.soap.server.transport.http;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletInputStream;
import javax.servlet.ServletOutputStream;

/**
 * Test helper: a servlet API object (request, response, session, context) made as a proxy over
 * maps. getAttribute/setAttribute/getParameter use the maps, other getters return values[name],
 * other void calls are recorded in values under the method name (reset clears them).
 */
public class ServletObjects implements InvocationHandler
{
	public final Map values = new HashMap();
	public final Map attributes = new HashMap();
	public final Map parameters = new HashMap();
	public final ByteArrayOutputStream out = new ByteArrayOutputStream();

	/**
	 * Takes name, value pairs; an odd count runs past the array's end.
	 */
	public static ServletObjects of(Object... nameValues)
	{
		ServletObjects o = new ServletObjects();
		for (int i = 0; i < nameValues.length; i += 2)
			o.values.put(nameValues[i], nameValues[i + 1]);
		return o;
	}

	public Object as(Class type)
	{
		return Proxy.newProxyInstance(type.getClassLoader(), new Class[] {type}, this);
	}

	public Object invoke(Object proxy, Method m, Object[] a) throws Throwable
	{
		String name = m.getName();
		if (name.equals("getAttribute")) return attributes.get(a[0]);
		if (name.equals("setAttribute")) { attributes.put(a[0], a[1]); return null; }
		if (name.equals("removeAttribute")) { attributes.remove(a[0]); return null; }
		if (name.equals("getParameter")) return parameters.get(a[0]);
		// invalidate and reset do not return here; they fall through and are also recorded as void
		// calls below.
		if (name.equals("invalidate")) attributes.clear();
		if (name.equals("reset")) values.clear();
		if (name.equals("getOutputStream")) return new ServletOutputStream() {
			public void write(int b) { out.write(b); }
		};
		if (name.equals("getInputStream")) {
			// Each call gives a new stream that reads the body from its first byte.
			final ByteArrayInputStream in = new ByteArrayInputStream((byte[]) values.get("body"));
			return new ServletInputStream() {
				public int read() { return in.read(); }
			};
		}
		// Identity hashCode and equals keep a proxy usable as a map key without sending these
		// calls to values.
		if (name.equals("hashCode")) return System.identityHashCode(proxy);
		if (name.equals("equals")) return proxy == a[0];
		if (m.getReturnType() == void.class) {
			// No arguments store null, one stores the argument and more store a list.
			// setStatus(200) stores 200, and setHeader("A", "b") stores [A, b].
			values.put(name, a == null ? null : a.length == 1 ? a[0] : Arrays.asList(a));
			return null;
		}
		Object v = values.get(name);
		// A proxy cannot return null for a primitive return type, so missing values become false
		// or -1; for example, getContentLength gives -1.
		if (v == null && m.getReturnType() == boolean.class) return Boolean.FALSE;
		if (v == null && m.getReturnType() == int.class) return Integer.valueOf(-1);
		if (v == null && m.getReturnType() == long.class) return Long.valueOf(-1);
		return v;
	}
}
