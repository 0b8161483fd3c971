package org.beltavex.soap.server.management.admin;

import java.util.ArrayList;
import java.util.List;

/**
 * One node of the admin tree. A node with a null action is shown without a link. The key, icon,
 * expanded flag and domain are not kept: the plain tree page shows every node, by its label.
 */
public class TreeControlNode
{
	private String label;
	private String action;
	private String target;
	/**
	 * Kept in the order added. getChildren hands out this live list, so changes through it show in
	 * the tree.
	 */
	private List children = new ArrayList();

	public TreeControlNode(String key, String icon, String label, String action,
			String target, boolean expanded, String domain)
	{
		this.label = label;
		this.action = action;
		this.target = target;
	}

	public void addChild(TreeControlNode child)
	{
		children.add(child);
	}

	public String getLabel()
	{
		return label;
	}

	public String getAction()
	{
		return action;
	}

	public String getTarget()
	{
		return target;
	}

	public List getChildren()
	{
		return children;
	}
}
