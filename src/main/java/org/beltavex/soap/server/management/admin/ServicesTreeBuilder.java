/*
 * Adds a Services branch to the admin navigation tree, with one child for each web service the
 * engine reports as deployed. buildTree gathers the message resources and the session locale, then
 * addSubtree reads the DeployedWebServices map from the management bean and adds a node for each
 * key. Failures are printed and not passed on.
 */
package org.beltavex.soap.server.management.admin;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.struts.Globals;
import org.apache.struts.action.ActionServlet;
import org.apache.struts.util.MessageResources;

public class ServicesTreeBuilder
implements TreeBuilder
{
	/**
	 * Adds the services subtree, with one node per deployed service
	 * linking to showServiceDetail.do?service=
	 * @param root
	 * @param resources
	 * @param locale
	 * @throws Exception
	 */
	protected void addSubtree
	(TreeControlNode root, MessageResources resources, Locale locale)
	throws Exception
	{
		MBeanServer mbServer = Utils.getMBeanServer();
		ObjectName mbName = Utils.getXLinkerMBeanName();
		
		// Only the map's keys are used, as service names; its values play no part here.
		HashMap services = (HashMap)
		mbServer.getAttribute(mbName, "DeployedWebServices");
		
		TreeControlNode subtree = new TreeControlNode
		("Services", "XLinker.gif", 
		resources.getMessage(locale, "services.treeBuilder.subtreeNode"),
		"service/listServices.do" , "content", 
		true, "Services");
		
		root.addChild(subtree);
		
		// HashMap iteration order is undefined, so the service nodes come out in no fixed order.
		Iterator serviceNames = services.keySet().iterator();
		while(serviceNames.hasNext())
		{
			String serviceName = (String) serviceNames.next();
			// Each node links to the detail page with the service name appended to the query
			// string as it stands.
			TreeControlNode serviceNode = new TreeControlNode
			(serviceName, "XLinker.gif",  serviceName, 
			"service/showServiceDetail.do?service=" + serviceName, "content",
			false, "Services");
			subtree.addChild(serviceNode);
		}
	}

	/* (non-Javadoc)
	 * @see org.beltavex.soap.server.management.admin.TreeBuilder#buildTree(org.beltavex.soap.server.management.admin.TreeControl, org.apache.struts.action.ActionServlet, javax.servlet.http.HttpServletRequest)
	 */
	public void buildTree(TreeControl treeControl, ActionServlet servlet,
			HttpServletRequest request)
	{
		MessageResources resources = (MessageResources)
		servlet.getServletContext().getAttribute(Globals.MESSAGES_KEY);
		HttpSession session = request.getSession();
		Locale locale = (Locale)
		session.getAttribute(Globals.LOCALE_KEY);
		try
		{
			addSubtree
			(treeControl.getRoot(),resources, locale);	
		} catch (Exception e)
		{
			// Errors are printed and not rethrown, so the tree still renders; if the bean read
			// fails, no Services branch is added, because the branch is attached only after that
			// read.
			e.printStackTrace();
		}
		
	}
}
