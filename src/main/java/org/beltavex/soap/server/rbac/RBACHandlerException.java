/*
 * Exception thrown by RBAC loading, access checks and the value classes.
 */
package org.beltavex.soap.server.rbac;

import org.beltavex.rbac.RBACException;

/**
 *  访问权限控制异常。
 *
 */
public class RBACHandlerException extends RBACException
{


	public RBACHandlerException(String msg)
	{
		super(msg);
	}

}
