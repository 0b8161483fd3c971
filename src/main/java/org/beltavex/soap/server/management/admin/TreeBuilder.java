/*
 * Contract for classes that add nodes to the admin navigation tree, given the tree, the Struts
 * servlet and the current request.
 */
package org.beltavex.soap.server.management.admin;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionServlet;

public interface TreeBuilder
{
	public void buildTree
	(TreeControl treeControl, ActionServlet servlet, HttpServletRequest request);
}
