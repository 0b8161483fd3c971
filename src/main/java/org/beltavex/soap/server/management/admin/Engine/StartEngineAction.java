/*
 * Starts the engine through its management bean, but only when the bean reports the stopped state.
 * EngineState is read first, and any other state sends the user to StartFailed with a warning.
 * Otherwise startEngine is invoked and the StartSuccess forward follows.
 */
package org.beltavex.soap.server.management.admin.Engine;

import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.beltavex.soap.server.SOAPEngine;
import org.beltavex.soap.server.management.admin.Utils;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class StartEngineAction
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
		
		int state;
		try{
			state = ((Integer) 
			mbServer.getAttribute(mbName, "EngineState")).intValue();
		}catch(Exception e){
			throw new ServletException(e);
		}
		
		if(SOAPEngine.SOAPENGINE_STATE_STOPPED != state){
			// The attribute holds a message key rather than text, for the page to resolve.
			request.setAttribute("warning", "warning.engine.hasrunning");
			return mapping.findForward("StartFailed");
		}
		
		
		try
		{	
			// The operation takes no arguments, so null parameter and signature arrays are passed.
			mbServer.invoke(mbName, "startEngine", null, null);
			
		} catch (Exception e)
		{
			throw new ServletException(e);
		}
		
		return mapping.findForward("StartSuccess");
	}

}
