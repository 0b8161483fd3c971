/*
 * Captures the trimmed body text of a tag nested in a RowTag and passes it to that row as its
 * data. doStartTag clears the stored value and asks for a buffered body, doAfterBody keeps the
 * text only if it is not blank, and doEndTag hands the result to the parent.
 */
package org.beltavex.soap.server.management.admin;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;
import javax.servlet.jsp.tagext.Tag;

public class DataTag 
extends BodyTagSupport
{
	/**
	 * Null until a non-blank body is read, so a blank or whitespace-only body gives the row null.
	 */
	protected String data = null;
	/* (non-Javadoc)
	 * @see javax.servlet.jsp.tagext.BodyTagSupport#doAfterBody()
	 */
	public int doAfterBody() throws JspException
	{
		String data = this.bodyContent.getString();
		if(null != data)
		{
			data = data.trim();
			if(data.length() > 0)
			{
				this.data = data;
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
		row.setData(this.data);
		return (EVAL_PAGE);
	}

	/* (non-Javadoc)
	 * @see javax.servlet.jsp.tagext.BodyTagSupport#doStartTag()
	 */
	public int doStartTag() throws JspException
	{
		this.data = null;
		return (EVAL_BODY_BUFFERED);
	}

	/* (non-Javadoc)
	 * @see javax.servlet.jsp.tagext.BodyTagSupport#release()
	 */
	public void release()
	{
		this.data = null;
	}

}
