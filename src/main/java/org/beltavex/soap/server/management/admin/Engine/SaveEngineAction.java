/*
 * Writes the values from a submitted EngineForm onto the engine's management bean one attribute at
 * a time. It then asks the bean to persist them with its saveEngineConfig operation. The form
 * argument must be an EngineForm, as the cast requires. Success goes to the SavedSuccess forward,
 * and any failure becomes a ServletException.
 */
package org.beltavex.soap.server.management.admin.Engine;

import javax.management.Attribute;
import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.beltavex.soap.server.management.admin.Utils;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class SaveEngineAction 
extends Action
{
	/* (non-Javadoc)
	 * @see org.apache.struts.action.Action#execute(org.apache.struts.action.ActionMapping, org.apache.struts.action.ActionForm, javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
	throws ServletException
	{
		MBeanServer mbServer = Utils.getMBeanServer();
		ObjectName mbName = null;
		try
		{
			mbName = Utils.getXLinkerMBeanName();
		} catch (MalformedObjectNameException ex)
		{
			throw new ServletException(ex);
		}
		
		//get the properties from the form bean
		EngineForm engineForm = (EngineForm) form;
		try
		{
			// Attributes are set in this order; if one is rejected, those already set stay applied
			// and saveEngineConfig is not called. The numbers are boxed as Integer and Long to
			// match the types the bean reports.
			mbServer.setAttribute(mbName, new Attribute
			("EngineName", engineForm.getEngineName()));
			mbServer.setAttribute(mbName, new Attribute
			("EngineDescription", engineForm.getEngineDesc()));
			mbServer.setAttribute(mbName, new Attribute
			("MaxProcessors", new Integer(engineForm.getMaxProcessors())));
			mbServer.setAttribute(mbName, new Attribute
			("DeployDir", engineForm.getDeployDir()));
			mbServer.setAttribute(mbName, new Attribute
			("WorkingDir", engineForm.getWorkingDir()));
			mbServer.setAttribute(mbName, new Attribute
			("DeployerUpdateInterval", new
			Long(engineForm.getDeployerUpdateInterval())));
			
			//invoke the saveEngineConfig operation
			mbServer.invoke(mbName, "saveEngineConfig", null, null);
			
		} catch (Exception e)
		{
			throw new ServletException(e);
		}
		
		// Reached only after every attribute was set and the save operation returned.
		return mapping.findForward("SavedSuccess");
	}
}
