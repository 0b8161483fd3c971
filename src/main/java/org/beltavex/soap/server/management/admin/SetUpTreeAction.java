package org.beltavex.soap.server.management.admin;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Builds the navigation tree with the engine and services builders and keeps it in the session
 * under "treeControl" for the tree page.
 */
public class SetUpTreeAction
extends Action
{
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
	{
		// An unlabelled root with no action; both builders hang their branches under it.
		TreeControl treeControl = new TreeControl(new TreeControlNode
		("ROOT-NODE", null, "", null, "content", true, ""));
		// The engine branch is built before the services branch.
		new XLinkerTreeBuilder().buildTree(treeControl, servlet, request);
		new ServicesTreeBuilder().buildTree(treeControl, servlet, request);
		// Each request builds a fresh tree that replaces the session's previous one.
		request.getSession().setAttribute("treeControl", treeControl);
		return mapping.findForward("Tree");
	}
}
