/*
 * Static helpers that give the admin actions the MBean server and the fixed object name of the
 * engine's management bean.
 */
package org.beltavex.soap.server.management.admin;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

public class Utils
{
	private Utils()
	{
	}
	
	/**
	 * Filled on first use and then reused by every later call.
	 */
	private static MBeanServer mbServer = null;
	
	public static MBeanServer getMBeanServer()
	{
		if(null != mbServer)
		{
			return mbServer;
		}
		// Takes the first registered MBean server; if none is registered, get(0) throws
		// IndexOutOfBoundsException.
		mbServer = (MBeanServer)
		MBeanServerFactory.findMBeanServer(null).get(0);
		return mbServer;
	}
	
	public static ObjectName getXLinkerMBeanName() 
	throws MalformedObjectNameException
	{
		return new ObjectName("ACT:service=ACTSOAPEngine");
	}
}
