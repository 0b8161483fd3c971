package org.beltavex.soap.server.management.admin;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * Renders one table row from the label and data handed to it by its nested LabelTag and DataTag.
 */
public class RowTag
extends TagSupport
{
	protected String label = null;
	protected String data = null;

	public void setLabel(String label)
	{
		this.label = label;
	}

	public void setData(String data)
	{
		this.data = data;
	}

	public int doStartTag() throws JspException
	{
		// Cleared at each row's start, so a reused tag instance never prints the previous row's
		// label or data.
		this.label = null;
		this.data = null;
		// The body runs first, so the nested tags set label and data before doEndTag prints them.
		return (EVAL_BODY_INCLUDE);
	}

	public int doEndTag() throws JspException
	{
		try
		{
			// A null label or data prints as an empty cell. The values are written as given.
			pageContext.getOut().print("<tr><td>" + (label == null ? "" : label)
					+ "</td><td>" + (data == null ? "" : data) + "</td></tr>");
		} catch (IOException e)
		{
			throw new JspException(e.getMessage());
		}
		return (EVAL_PAGE);
	}

	public void release()
	{
		this.label = null;
		this.data = null;
	}
}
