/*
 * Runs each Struts action of the admin console through execute against an engine started by
 * ACTSoapServletTest.startEngine, with EmbededWSServer.init setting up the management side, and
 * checks the name of the forward each action picks. Requests and sessions are ServletObjects
 * proxies: the request's getSession returns this test instance's one session, so actions leave
 * forms and the tree in session.attributes and results or warnings in request.attributes, where
 * the test reads them. The servlet gives every action a context that holds the console's message
 * resources, so warning keys put in the request can be checked against those resources. All tests
 * share one engine, so a test that stops it starts it again and a deployed service is undeployed
 * again.
 */
package org.beltavex.soap.server.management.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.struts.Globals;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionServlet;
import org.apache.struts.upload.FormFile;
import org.apache.struts.util.MessageResources;
import org.beltavex.soap.server.EmbededWSServer;
import org.beltavex.soap.server.StandAloneServerTest;
import org.beltavex.soap.server.config.ConfigManager;
import org.beltavex.soap.server.management.admin.Engine.EngineForm;
import org.beltavex.soap.server.management.admin.Engine.ListPropertiesAction;
import org.beltavex.soap.server.management.admin.Engine.SaveEngineAction;
import org.beltavex.soap.server.management.admin.Engine.StartEngineAction;
import org.beltavex.soap.server.management.admin.Engine.StopEngineAction;
import org.beltavex.soap.server.management.admin.deploy.DeployAction;
import org.beltavex.soap.server.management.admin.deploy.UndeployAction;
import org.beltavex.soap.server.management.admin.deploy.WSARUpLoadForm;
import org.beltavex.soap.server.management.admin.service.ListServicesAction;
import org.beltavex.soap.server.management.admin.service.ShowServiceDetailAction;
import org.beltavex.soap.server.transport.http.ACTSoapServletTest;
import org.beltavex.soap.server.transport.http.ServletObjects;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Each admin action run through execute against the real EngineManager MBean, with the console's
 * message resources.
 */
public class AdminActionsTest
{
	private static File root;
	private static MessageResources resources = MessageResources.getMessageResources(
			"org.beltavex.soap.server.management.admin.ApplicationResources");
	/**
	 * getServletContext is overridden so no real servlet initialisation is needed; each call
	 * builds a new context whose only attribute is the message resources, under the Struts
	 * messages key.
	 */
	private static ActionServlet servlet = new ActionServlet() {
		public ServletContext getServletContext()
		{
			ServletObjects context = new ServletObjects();
			context.attributes.put(Globals.MESSAGES_KEY, resources);
			return (ServletContext) context.as(ServletContext.class);
		}
	};
	/**
	 * These are instance fields, and JUnit makes a new instance for each test, so each test starts
	 * with an empty request and session.
	 */
	private ServletObjects session = new ServletObjects();
	private ServletObjects request = ServletObjects.of("getSession", session.as(HttpSession.class));

	@BeforeClass
	public static void start() throws Exception
	{
		root = ACTSoapServletTest.startEngine("admin");
		new EmbededWSServer().init();
	}

	@AfterClass
	public static void cleanUp() throws Exception
	{
		StandAloneServerTest.stopEngine(root);
	}

	/** Runs the action with a mapping that holds the given forwards; returns the forward's name. */
	private String run(Action action, ActionForm form, String... forwards) throws Exception
	{
		// Each forward name is mapped to the path "/" plus that name; the names passed in are the
		// only forwards the action can find, so a test lists the success and failure names it
		// expects.
		ActionMapping mapping = new ActionMapping();
		for (int i = 0; i < forwards.length; i++)
			mapping.addForwardConfig(new ActionForward(forwards[i], "/" + forwards[i], false));
		action.setServlet(servlet);
		// No response object is given; the actions under test report only through the forward they
		// return and through request and session attributes.
		return action.execute(mapping, form, (HttpServletRequest) request.as(HttpServletRequest.class), null)
				.getName();
	}

	/**
	 * Builds the console tree with SetUpTreeAction and returns the children of its root, the
	 * engine node first and then the services node.
	 */
	private List tree() throws Exception
	{
		assertEquals("Tree", run(new SetUpTreeAction(), null, "Tree"));
		return ((TreeControl) session.attributes.get("treeControl")).getRoot().getChildren();
	}

	@Test
	public void propertiesAreShownAndASavedChangeIsShownAgain() throws Exception
	{
		// ListPropertiesAction fills an EngineForm in the session from the running engine.
		assertEquals("Engine", run(new ListPropertiesAction(), null, "Engine"));
		EngineForm form = (EngineForm) session.attributes.get("engineForm");
		assertEquals("admin", form.getEngineName());
		// 5 is the MaxProcessors the started engine is expected to have.
		assertEquals(5, form.getMaxProcessors());
		assertEquals("running", form.getEngineStateStr());

		form.setEngineDesc("saved from the console");
		form.setDeployerUpdateInterval(150);
		assertEquals("SavedSuccess", run(new SaveEngineAction(), form, "SavedSuccess"));
		// Reloading the config from disk shows that the saved change reached the file, not only
		// memory.
		ConfigManager.getInstance().load();
		run(new ListPropertiesAction(), null, "Engine");
		form = (EngineForm) session.attributes.get("engineForm");
		assertEquals("saved from the console", form.getEngineDesc());
		assertEquals(150, form.getDeployerUpdateInterval());
	}

	@Test
	public void stopThenStartChangesTheState() throws Exception
	{
		// The engine is already running, so start fails first and puts into the request a warning
		// key that the console's resources must know.
		assertEquals("StartFailed", run(new StartEngineAction(), null, "StartSuccess", "StartFailed"));
		assertNotNull(resources.getMessage((String) request.attributes.get("warning")));
		assertEquals("StopSuccess", run(new StopEngineAction(), null, "StopSuccess", "StopFailed"));
		run(new ListPropertiesAction(), null, "Engine");
		assertEquals("stopped", ((EngineForm) session.attributes.get("engineForm")).getEngineStateStr());
		// Stopping an engine that is already stopped fails in the same way and sets a warning
		// again.
		assertEquals("StopFailed", run(new StopEngineAction(), null, "StopSuccess", "StopFailed"));
		assertNotNull(resources.getMessage((String) request.attributes.get("warning")));
		assertEquals("StartSuccess", run(new StartEngineAction(), null, "StartSuccess", "StartFailed"));
		run(new ListPropertiesAction(), null, "Engine");
		assertEquals("running", ((EngineForm) session.attributes.get("engineForm")).getEngineStateStr());
	}

	@Test
	public void uploadListShowUndeployAndTree() throws Exception
	{
		// The engine node's first child is the properties entry, and its fourth (index 3) is the
		// stop-engine action.
		List engine = ((TreeControlNode) tree().get(0)).getChildren();
		assertEquals("Properties", ((TreeControlNode) engine.get(0)).getLabel());
		assertEquals("engine/stopEngine.do", ((TreeControlNode) engine.get(3)).getAction());

		WSARUpLoadForm upload = new WSARUpLoadForm();
		upload.setServiceName("admincalc");
		// The upload is a proxy whose getFileData returns a service archive for admincalc.
		upload.setWsarFile((FormFile) ServletObjects.of("getFileData", ACTSoapServletTest.wsar("admincalc"))
				.as(FormFile.class));
		assertEquals("DeploySuccess", run(new DeployAction(), upload, "DeploySuccess", "DeployFailed"));
		// Uploading the same service a second time is refused with a warning.
		assertEquals("DeployFailed", run(new DeployAction(), upload, "DeploySuccess", "DeployFailed"));
		assertNotNull(resources.getMessage((String) request.attributes.get("warning")));

		run(new ListServicesAction(), null, "Services");
		// After the deploy, admincalc is the only service listed.
		assertEquals(Arrays.asList("admincalc"), Arrays.asList((Object[]) request.attributes.get("Services")));
		TreeControlNode services = (TreeControlNode) tree().get(1);
		assertEquals("Services", services.getLabel());
		assertEquals("service/showServiceDetail.do?service=admincalc",
				((TreeControlNode) services.getChildren().get(0)).getAction());

		// The service parameter stays set in the request, so UndeployAction below, which gets no
		// form, works on the same service.
		request.parameters.put("service", "admincalc");
		assertEquals("ServiceDetail", run(new ShowServiceDetailAction(), null, "ServiceDetail"));
		assertEquals("admincalc", request.attributes.get("serviceName"));
		assertTrue(((List) request.attributes.get("operations")).contains("upper"));

		assertEquals("UndeploySuccess", run(new UndeployAction(), null, "UndeploySuccess"));
		run(new ListServicesAction(), null, "Services");
		// After the undeploy no services are left.
		assertEquals(0, ((Object[]) request.attributes.get("Services")).length);
	}

	@Test
	public void logOutEndsTheSession() throws Exception
	{
		tree();
		// Logging out must remove the tree that tree() just put into the session.
		assertEquals("index", run(new LogOutAction(), null, "index"));
		assertNull(session.attributes.get("treeControl"));
		assertFalse(session.attributes.containsKey("engineForm"));
	}
}
