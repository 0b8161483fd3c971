/*
 * Holds the engine settings shown and edited on the engine properties page as a Struts form bean.
 * ListPropertiesAction fills it from the management bean's attributes and stores it in the
 * session. SaveEngineAction reads the same getters back when it writes those attributes. Fields
 * are plain values: validate accepts everything and reset changes nothing.
 */
package org.beltavex.soap.server.management.admin.Engine;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

public class EngineForm extends ActionForm
{
 	// deploy properties
	private String engineName;
	private String engineDesc;
	private int maxProcessors;
	private String deployDir;
	private String workingDir;
	/**
	 * Handed to the bean boxed as a Long, the same type ListPropertiesAction unboxes when reading
	 * it.
	 */
	private long deployerUpdateInterval;
	
	/**
	 * Localised display text for the engine state, set by ListPropertiesAction; SaveEngineAction
	 * never writes it back to the bean.
	 */
	private String engineStateStr;
	
	public String getDeployDir()
	{
		return deployDir;
	}
	public long getDeployerUpdateInterval()
	{
		return deployerUpdateInterval;
	}
	public String getEngineDesc()
	{
		return engineDesc;
	}
	public String getEngineName()
	{
		return engineName;
	}
	public String getEngineStateStr()
	{
		return engineStateStr;
	}
	public int getMaxProcessors()
	{
		return maxProcessors;
	}
	public String getWorkingDir()
	{
		return workingDir;
	}
	/* (non-Javadoc)
	 * @see org.apache.struts.action.ActionForm#reset(org.apache.struts.action.ActionMapping, javax.servlet.http.HttpServletRequest)
	 */
	public void reset(ActionMapping actionMapping, HttpServletRequest httpServletRequest)
	{
		// No specific operations
	}
	public void setDeployDir(String deployDir)
	{
		this.deployDir = deployDir;
	}
	public void setDeployerUpdateInterval(long deployerUpdateInterval)
	{
		this.deployerUpdateInterval = deployerUpdateInterval;
	}
	public void setEngineDesc(String engineDesc)
	{
		this.engineDesc = engineDesc;
	}
	public void setEngineName(String engineName)
	{
		this.engineName = engineName;
	}
	public void setEngineStateStr(String stateStr)
	{
		this.engineStateStr = stateStr;
	}
	public void setMaxProcessors(int maxProcessors)
	{
		this.maxProcessors = maxProcessors;
	}
	public void setWorkingDir(String workingDir)
	{
		this.workingDir = workingDir;
	}
	public String toString()
	{
		StringBuffer buf = new StringBuffer();
		// The state text is left out, so the dump lists only the six settings that
		// SaveEngineAction writes.
		buf.append("engineName: ").append(this.engineName).append("\n")
		.append("engineDesc: ").append(this.engineDesc).append("\n")
		.append("maxProcessors: ").append(this.maxProcessors).append("\n")
		.append("deployDir: ").append(this.deployDir).append("\n")
		.append("workingDir: ").append(this.workingDir).append("\n")
		.append("deployerUpdateInterval: ").append(this.deployerUpdateInterval)
		.append("\n");
		return buf.toString();
	}
	/* (non-Javadoc)
	 * @see org.apache.struts.action.ActionForm#validate(org.apache.struts.action.ActionMapping, javax.servlet.http.HttpServletRequest)
	 */
	public ActionErrors validate(ActionMapping actionMapping, HttpServletRequest httpServletRequest)
	{
		// Returning null tells Struts there are no errors, so submitted values reach
		// SaveEngineAction as they are.
		return null;
	}

}
