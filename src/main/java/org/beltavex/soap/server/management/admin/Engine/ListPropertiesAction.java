/*
 * Reads the engine's settings and current state from the management bean, copies them into a new
 * EngineForm, and stores that form in the session for the page reached through the Engine forward.
 * The state number is turned into localised text using the application's message resources and the
 * session locale. Any failure while reading attributes is rethrown as a ServletException before a
 * form is built.
 */
package org.beltavex.soap.server.management.admin.Engine;

import java.io.IOException;
import java.util.Locale;

import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.beltavex.soap.server.management.admin.Utils;
import org.apache.struts.Globals;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.util.MessageResources;

public class ListPropertiesAction
extends Action
{
	
	/* (non-Javadoc)
	 * @see org.apache.struts.action.Action#execute(org.apache.struts.action.ActionMapping, org.apache.struts.action.ActionForm, javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
	throws IOException, ServletException
	{
		MBeanServer mbServer = Utils.getMBeanServer();
		ObjectName mbName = null;
		String engineName = null;
		String engineDesc = null;
		int maxProcessors = 0 ;
		String deployDir = null;
		String workingDir = null;
		long deployerUpdateInterval = 0L;
		int engineState;
		
		//get the engine properties infos
		try
		{
			// Each attribute is cast to the exact type the bean returns; a different type raises a
			// ClassCastException, which the generic catch wraps like any other failure.
			mbName = Utils.getXLinkerMBeanName();
			engineName = (String)
			mbServer.getAttribute(mbName, "EngineName");
			engineDesc = (String) mbServer.getAttribute(mbName, "EngineDescription");
			maxProcessors =
				((Integer) mbServer.getAttribute(mbName, "MaxProcessors")).intValue();
			deployDir = (String)
			mbServer.getAttribute(mbName, "DeployDir");
			workingDir = (String)
			mbServer.getAttribute(mbName, "WorkingDir");
			deployerUpdateInterval =  
			((Long)
			mbServer.getAttribute(mbName, "DeployerUpdateInterval"))
			.longValue();
			
			engineState = ((Integer)
			mbServer.getAttribute(mbName, "EngineState")).intValue();
		} catch (MalformedObjectNameException ex)
		{
			throw new ServletException(ex);
		} catch (Exception e)
		{
			throw new ServletException(e);
		}
		
		// A new form each request, so the session attribute is replaced rather than updated in
		// place.
		EngineForm engineFm = new EngineForm();
		engineFm.setEngineName(engineName);
		engineFm.setEngineDesc(engineDesc);
		engineFm.setMaxProcessors(maxProcessors);
		engineFm.setDeployDir(deployDir);
		engineFm.setWorkingDir(workingDir);
		engineFm.setDeployerUpdateInterval(deployerUpdateInterval);
		
		//translate the state num to string
		MessageResources resources = 
			(MessageResources)servlet.getServletContext()
			.getAttribute(Globals.MESSAGES_KEY);
		// A session with no stored locale yields null here.
		Locale locale = (Locale)request.getSession()
			.getAttribute(Globals.LOCALE_KEY);
		String stateStr = null;
		
		// Maps 0 to starting, 1 to running, 2 to suspend, -2 to stopped and -1 to stopping; any
		// other number leaves stateStr null, so the form carries no state text.
		switch(engineState)
		{
			case 0:
				stateStr = resources.getMessage(locale, "engine.state.starting");
				break;
				
			 case 1:
			 	stateStr = resources.getMessage(locale, "engine.state.running");
			 	break;
			 	
			 case 2:
			 	stateStr = resources.getMessage(locale, "engine.state.suspend");
			 	break;
			 	
			 case -2:
			 	stateStr = resources.getMessage(locale, "engine.state.stopped");
			 	break;
			 	
			 case -1:
			 	stateStr = resources.getMessage(locale, "engine.state.stoping");
		}
		engineFm.setEngineStateStr(stateStr);
		//attach the properties form to the session
		request.getSession().setAttribute("engineForm", engineFm);
		// The Engine page reads the form from the session as engineForm after this forward.
		return mapping.findForward("Engine");
	}

}
