/*
 * Adds the engine branch to the admin navigation tree. The branch is a parent node with four
 * children that link to the properties page, service upload, and the start and stop actions.
 * Labels come from the application's message resources in the session locale.
 */
package org.beltavex.soap.server.management.admin;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.struts.Globals;
import org.apache.struts.action.ActionServlet;
import org.apache.struts.util.MessageResources;

public class XLinkerTreeBuilder 
implements TreeBuilder
{

	protected void addSubtree
	(TreeControlNode root,  MessageResources resources, Locale locale)
	{
		// The branch node is given no link, unlike its four children.
		TreeControlNode subtree = new TreeControlNode
		("XLinker", "XLinker.gif", 
		resources.getMessage(locale, "engine.treeBuilder.subtreeNode"),
		null , "content", 
		true, "Engine");
		
		TreeControlNode properties = new TreeControlNode
		("XLinker Properties", "XLinker.gif",  
		resources.getMessage(locale, "engine.treeBuilder.propertiesNode"), 
		"engine/listProperties.do", "content",
		false, "Engine");
		
		TreeControlNode deployNew = new TreeControlNode
		("Deploy New Service", "XLinker.gif",  
		resources.getMessage(locale, "engine.treeBuilder.deploynewNode"), 
		"deploy/upload.do", "content",
		false, "Engine");
		
		TreeControlNode start = new TreeControlNode
		("Start XLinker", "XLinker.gif",  
		resources.getMessage(locale, "engine.treeBuilder.startNode"), 
		"engine/startEngine.do", "content",
		false, "Engine");
		
		TreeControlNode stop = new TreeControlNode
		("Stop XLinker", "XLinker.gif",  
		resources.getMessage(locale, "engine.treeBuilder.stopNode"), 
		"engine/stopEngine.do", "content",
		false, "Engine");
		
		// The branch is attached to the root first, and its children follow in display order:
		// properties, deploy, start, stop.
		root.addChild(subtree);
		subtree.addChild(properties);
		subtree.addChild(deployNew);
		subtree.addChild(start);
		subtree.addChild(stop);
	}
	
	public void buildTree(TreeControl treeControl, ActionServlet servlet,
			HttpServletRequest request)
	{
		MessageResources resources = (MessageResources)
		servlet.getServletContext().getAttribute(Globals.MESSAGES_KEY);
		HttpSession session = request.getSession();
		Locale locale = (Locale)
		session.getAttribute(Globals.LOCALE_KEY);
		
		// No exceptions are caught here: if no message resources are stored in the servlet
		// context, resources is null and getMessage fails the build.
		addSubtree(treeControl.getRoot(),resources, locale);
	}

}
