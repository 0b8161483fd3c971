/*
 * Value object naming a session by a non-null string ID. Equality, hashing and ordering use that
 * ID. RBAC gives each session a random numeric string.
 */
package org.beltavex.soap.server.rbac;

import org.beltavex.rbac.ISession;

/**
 *  Session的实现类。
 *
 */
public class RBACSession implements ISession
{
	private String mSessionID;

	public RBACSession(String sSessionID) throws RBACHandlerException
	{
		if (sSessionID == null)
		{
			throw new RBACHandlerException("SessionID can not be null.");
		}

		mSessionID = sSessionID;
	}

	/**
	 * Any other type, or null, throws RBACHandlerException.
	 */
	public int compareTo(Object o) throws RBACHandlerException
	{
		if (!(o instanceof RBACSession))
		{
			throw new RBACHandlerException("The argument is not a " +
				"reference session type variable!");
		}

		return mSessionID.compareTo(((RBACSession) o).getSessionID());
	}

	/**
	 * Any non-RBACSession argument, null included, throws.
	 */
	public boolean equals(Object obj) throws RBACHandlerException
	{
		if (!(obj instanceof RBACSession))
		{
			throw new RBACHandlerException("The argument is not a " +
				"reference session type variable!");
		}

		return mSessionID.equals(((RBACSession) obj).getSessionID());
	}

	public String getSessionID()
	{
		return mSessionID;
	}

	/**
	 * Consistent with equals through the shared ID.
	 */
	public int hashCode()
	{
		return mSessionID.hashCode();
	}

	/**
	 * Reports success without changing any state.
	 */
	public boolean terminate()
	{
		return true;
	}

	public String toString()
	{
		StringBuffer result = new StringBuffer();

		result.append("SessionID = " + mSessionID);

		return result.toString();
	}
}
