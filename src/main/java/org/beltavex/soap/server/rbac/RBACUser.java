/*
 * Value object naming a user by a non-null string ID; RBAC uses the decimal user number. Equality,
 * hashing and ordering use that ID alone.
 */
package org.beltavex.soap.server.rbac;

import org.beltavex.rbac.IUser;

/**
 *  User的实现类。
 *
 */
public class RBACUser implements IUser
{
	private String mUserID;

	public RBACUser(String sUserID) throws RBACHandlerException
	{
		if (sUserID == null)
		{
			throw new RBACHandlerException("UserID can not be null.");
		}

		mUserID = sUserID;
	}

	/**
	 * Any other type, or null, throws RBACHandlerException.
	 */
	public int compareTo(Object o) throws RBACHandlerException
	{
		if (!(o instanceof RBACUser))
		{
			throw new RBACHandlerException("The argument is not a " +
				"reference User type variable!");
		}

		return mUserID.compareTo(((RBACUser) o).getUserID());
	}

	/**
	 * Any non-RBACUser argument, null included, throws.
	 */
	public boolean equals(Object obj) throws RBACHandlerException
	{
		if (!(obj instanceof RBACUser))
		{
			throw new RBACHandlerException("The argument is not a " +
				"reference User type variable!");
		}

		return mUserID.equals(((RBACUser) obj).getUserID());
	}

	public String getUserID()
	{
		return mUserID;
	}

	/**
	 * Consistent with equals through the shared ID.
	 */
	public int hashCode()
	{
		return mUserID.hashCode();
	}

	public String toString()
	{
		StringBuffer result = new StringBuffer();

		result.append("UserID = " + mUserID);

		return result.toString();
	}

}
