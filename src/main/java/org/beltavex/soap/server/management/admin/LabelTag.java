/*
 * Captures the trimmed body text of a tag nested in a RowTag and passes it to that row as its
 * label. doStartTag clears the stored value and asks for a buffered body, doAfterBody keeps the
 * text only if it is not blank, and doEndTag hands the result to the parent.
 */
package org.beltavex.soap.server.management.admin;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;
import javax.servlet.jsp.tagext.Tag;

public class LabelTag 
extends BodyTagSupport
{
	/**
	 * Null until a non-blank body is read, so a blank or whitespace-only body gives the row null.
	 */
	protected String label = null;
	/* (non-Javadoc)
	 * @see javax.servlet.jsp.tagext.BodyTagSupport#doAfterBody()
	 */
	public int doAfterBody() throws JspException
	{
		String label = this.bodyContent.getString();
		if(null != label)
		{
			label = label.trim();
			if(label.length() > 0)
			{
				this.label = label;
			}
		}
		// SKIP_BODY means the body is evaluated only once.
		return SKIP_BODY;
	}

	/* (non-Javadoc)
	 * @see javax.servlet.jsp.tagext.BodyTagSupport#doEndTag()
	 */
	public int doEndTag() throws JspException
	{
		//Locate our parent row tag isntance
		Tag parent = this.getParent();
		// Only a direct RowTag parent is accepted, and any other enclosing tag fails the page.
		if ((parent == null) || !(parent instanceof RowTag))
		{
			throw new JspException("Must be nested in a rowTag isntance");
		}
		RowTag row = (RowTag)parent;
		HttpServletResponse response =
			(HttpServletResponse) pageContext.getResponse();
		row.setLabel(this.label);
		return (EVAL_PAGE);
	}

	/* (non-Javadoc)
	 * @see javax.servlet.jsp.tagext.BodyTagSupport#doStartTag()
	 */
	public int doStartTag() throws JspException
	{
		this.label = null;
		return (EVAL_BODY_BUFFERED);
	}

	/* (non-Javadoc)
	 * @see javax.servlet.jsp.tagext.BodyTagSupport#release()
	 */
	public void release()
	{
		this.label = null;
	}

}
