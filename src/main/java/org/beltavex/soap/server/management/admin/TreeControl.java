package org.beltavex.soap.server.management.admin;

/**
 * The admin navigation tree: a root node to which the TreeBuilders add their branches.
 */
public class TreeControl
{
	private TreeControlNode root;

	/**
	 * The root is fixed for the tree's life; there is no setter.
	 */
	public TreeControl(TreeControlNode root)
	{
		this.root = root;
	}

	public TreeControlNode getRoot()
	{
		return root;
	}
}
