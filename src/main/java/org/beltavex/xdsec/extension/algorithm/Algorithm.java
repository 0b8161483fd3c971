/*
 * Base for algorithm objects that holds a URI identifier and an optional parameter Element. Both
 * are exposed through final accessors, so subclasses cannot override them.
 */
package org.beltavex.xdsec.extension.algorithm;

import org.w3c.dom.Element;

/**
 * 算法基类
 */
public abstract class Algorithm {
	// 算法 URI 标识
	protected String uri;
	// 输入参数
	protected Element para;

	public final Element getParameter()
	{
		return this.para;
	}
	
	public final String getURI()
	{
		return this.uri;
	}
	
	public final void setParameter(Element param)
	{
		this.para = param;
	}
	
	public final void setURI(String iUri)
	{
		this.uri = iUri;
	}
}
