/*
 * Value object naming a permission by one string ID. Equality, hashing and ordering all use that
 * ID, so instances built separately from the same operation name match in sets.
 */
package org.beltavex.soap.server.rbac;

import org.beltavex.rbac.IPermission;

/**
 *  Permission的实现类。
 *
 */
public class RBACPermission implements IPermission
{
	private String mPermissionID;

	public RBACPermission(String sWebServiceName, String sWebMethodName)
		throws RBACHandlerException
	{
		if (sWebServiceName == null || sWebMethodName == null )
			throw new RBACHandlerException("WebServiceName and " +
				"WebServiceName can not be null.");
		// Joins with a dot: "Account" and "deposit" give "Account.deposit". RBAC uses the
		// one-argument form with the bare operation name, so the two forms give different IDs for
		// one operation.
		mPermissionID = sWebServiceName + "." + sWebMethodName;
	}

	public RBACPermission(String sPermissionID) throws RBACHandlerException
	{
		if( sPermissionID == null )
		{
			throw new RBACHandlerException("PermissionID can not be" +
				" null.");
		}
		mPermissionID = sPermissionID;
	}

	/**
	 * Comparing with any other type, or null, throws RBACHandlerException.
	 */
	public int compareTo(Object o) throws RBACHandlerException
	{
		if (!(o instanceof RBACPermission))
		{
			throw new RBACHandlerException("The argument is not a " +
				"reference Permission typemission type variable!");
		}

		return mPermissionID.compareTo(((RBACPermission) o).getPermissionID());
	}

	/**
	 * Any non-RBACPermission argument, null included, throws instead of yielding a result.
	 */
	public boolean equals(Object obj) throws RBACHandlerException
	{
		if (!(obj instanceof RBACPermission))
		{
			throw new RBACHandlerException("The argument is not a " +
				"reference permission type variable!");
		}

		return mPermissionID.equals(((RBACPermission) obj).getPermissionID());
	}

	public String getPermissionID()
	{
		return mPermissionID;
	}

	/**
	 * Based on the same ID as equals, so equal permissions hash alike.
	 */
	public int hashCode()
	{
		return mPermissionID.hashCode();
	}

	public String toString()
	{
		StringBuffer result = new StringBuffer();

		result.append("PermissionID = " + mPermissionID);

		return result.toString();
	}
}
