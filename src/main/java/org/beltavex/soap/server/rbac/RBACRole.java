/*
 * Value object naming a role by a non-null string ID. Equality, hashing and ordering all use that
 * ID, so a role rebuilt from the same name matches one already stored in the runtime.
 */
package org.beltavex.soap.server.rbac;

import org.beltavex.rbac.IRole;

/**
 * Role的实现类。
 *
 */
public class RBACRole implements IRole
{
	private String mRoleID;

	public RBACRole(String sRoleID) throws RBACHandlerException
	{
		if (sRoleID == null)
		{
			throw new RBACHandlerException("RoleID can not be null.");
		}

		mRoleID = sRoleID;
	}

	/**
	 * Any other type, or null, throws RBACHandlerException.
	 */
	public int compareTo(Object o) throws RBACHandlerException
	{
		if (!(o instanceof RBACRole))
		{
			throw new RBACHandlerException("The argument is not a " +
				"reference Role type variable!");
		}

		return mRoleID.compareTo(((RBACRole) o).getRoleID());
	}

	/**
	 * Any non-RBACRole argument, null included, throws.
	 */
	public boolean equals(Object obj) throws RBACHandlerException
	{
		if (!(obj instanceof RBACRole))
		{
			throw new RBACHandlerException("The argument is not a " +
				"reference Role type variable!");
		}

		return mRoleID.equals(((RBACRole) obj).getRoleID());
	}

	public String getRoleID()
	{
		return mRoleID;
	}

	/**
	 * Consistent with equals through the shared ID.
	 */
	public int hashCode()
	{
		return mRoleID.hashCode();
	}

	public String toString()
	{
		StringBuffer result = new StringBuffer();

		result.append("RoleID = " + mRoleID);

		return result.toString();
	}

}
