/*
 * Checks the console servlets ServerInfo, Login and InstallValidator against a running engine by
 * calling their doGet and doPost methods directly with request, response and session objects built
 * by ServletObjects. start adds an XML user device to the engine config and writes two users,
 * admin with password adminpw and guest without a password, before the embedded server starts. The
 * session field carries login state from one servlet call to the next within a test, and JUnit
 * makes a new test instance for each test, so each test starts logged out. Pages are decoded as
 * GBK, the charset ServerInfo sets.
 */
package org.beltavex.soap.server.management.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.beltavex.soap.server.EmbededWSServer;
import org.beltavex.soap.server.SOAPEngine;
import org.beltavex.soap.server.StandAloneServerTest;
import org.beltavex.soap.server.transport.http.ACTSoapServletTest;
import org.beltavex.soap.server.transport.http.ServletObjects;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The older console: ServerInfo offers its menu only in a session that went through Login, which
 * checks the password of a user of the engine's UserManager.
 */
public class ConsoleServletsTest
{
	/**
	 * Engine root from startEngine, also needed by stopEngine.
	 */
	private static File root;
	/**
	 * Shared by every request within one test, so a login in one call is seen by the next.
	 */
	private ServletObjects session = new ServletObjects();

	@BeforeClass
	public static void start() throws Exception
	{
		root = ACTSoapServletTest.startEngine("console");
		Path config = new File(root, "conf/SoapEngine.config").toPath();
		// The user manager entry is spliced in before the closing Configuration tag and the user
		// file written before EmbededWSServer.init, so the engine starts with these two users.
		Files.writeString(config, Files.readString(config).replace("</Configuration>", "<UserManager><UserDevice Type=\"XML\""
				+ " ClassName=\"org.beltavex.soap.server.secmanager.UserManager\"><FileName>GlobalUser.xml</FileName>"
				+ "</UserDevice></UserManager></Configuration>"));
		// guest has no Password attribute; admin's password is adminpw.
		Files.writeString(new File(root, "conf/GlobalUser.xml").toPath(),
				"<Users><User UserID=\"0\" UserName=\"guest\"/><User UserID=\"1\" UserName=\"admin\" Password=\"adminpw\"/></Users>");
		new EmbededWSServer().init();
	}

	@AfterClass
	public static void cleanUp() throws Exception
	{
		StandAloneServerTest.stopEngine(root);
	}

	/**
	 * Posts a select action to ServerInfo in the shared session and returns the page text.
	 */
	private String post(String select) throws Exception
	{
		ServletObjects req = ServletObjects.of("getSession", session.as(HttpSession.class));
		req.parameters.put("select", select);
		ServletObjects res = new ServletObjects();
		new ServerInfo().doPost((HttpServletRequest) req.as(HttpServletRequest.class),
				(HttpServletResponse) res.as(HttpServletResponse.class));
		// Bytes are decoded as GBK, matching the charset the servlet declares.
		return res.out.toString("GBK");
	}

	private String serverInfo(ServletObjects res) throws Exception
	{
		ServletObjects req = ServletObjects.of("getSession", session.as(HttpSession.class));
		new ServerInfo().doGet((HttpServletRequest) req.as(HttpServletRequest.class),
				(HttpServletResponse) res.as(HttpServletResponse.class));
		return res.out.toString("GBK");
	}

	@Test
	public void serverInfoNeedsALogin() throws Exception
	{
		ServletObjects res = new ServletObjects();
		// Without a login the page offers only the login link, and it is sent as GBK HTML.
		assertTrue(serverInfo(res).contains("<A HREF=\"login\">"));
		assertEquals("text/html; charset=GBK", res.values.get("setContentType"));

		// a wrong password, and a user without one, are refused
		assertTrue(login("admin", "wrong").contains("用户名或密码错误"));
		assertTrue(login("guest", "").contains("用户名或密码错误"));
		// Both failed logins left the session without access, so the page still asks for a login.
		assertTrue(serverInfo(new ServletObjects()).contains("<A HREF=\"login\">"));
		// The right password gives a page linking to serverinfo, and ServerInfo then shows its
		// menu.
		assertTrue(login("admin", "adminpw").contains("<A HREF=\"serverinfo\">"));
		assertTrue(serverInfo(new ServletObjects()).contains("serverinfo?select=serverInfo"));
	}

	private String login(String userName, String password) throws Exception
	{
		ServletObjects req = ServletObjects.of("getSession", session.as(HttpSession.class));
		req.parameters.put("userName", userName);
		req.parameters.put("password", password);
		ServletObjects res = new ServletObjects();
		new Login().doPost((HttpServletRequest) req.as(HttpServletRequest.class),
				(HttpServletResponse) res.as(HttpServletResponse.class));
		return res.out.toString("GBK");
	}

	@Test
	public void stopAndStartTheEngine() throws Exception
	{
		// Before any login stopEngine is not carried out: the page asks for a login and the engine
		// keeps running.
		assertTrue(post("stopEngine").contains("<A HREF=\"login\">"));
		assertEquals(SOAPEngine.SOAPENGINE_STATE_RUNNING, SOAPEngine.getInstance().getEngineState());
		// Setting userNamePassed to adminPassed in the session gives the same access as a login,
		// so the stop is now carried out and the page shows the new state.
		session.attributes.put("userNamePassed", "adminPassed");
		assertTrue(post("stopEngine").contains("服务引擎状态: 停止"));
		assertEquals(SOAPEngine.SOAPENGINE_STATE_STOPPED, SOAPEngine.getInstance().getEngineState());
		// startEngine puts the engine back to running, so the other tests find it running.
		assertTrue(post("startEngine").contains("服务引擎状态: 运行"));
		assertEquals(SOAPEngine.SOAPENGINE_STATE_RUNNING, SOAPEngine.getInstance().getEngineState());
	}

	@Test
	public void installCheckReportsAMissingFolder() throws Exception
	{
		session.attributes.put("userNamePassed", "adminPassed");
		// deploy is made here while working is not, and the page must report the first found and
		// the second missing.
		new File(root, "deploy").mkdir();
		ServletObjects req = ServletObjects.of("getSession", session.as(HttpSession.class));
		ServletObjects res = new ServletObjects();
		new InstallValidator().doGet((HttpServletRequest) req.as(HttpServletRequest.class),
				(HttpServletResponse) res.as(HttpServletResponse.class));
		String page = res.out.toString("GBK");
		// The page lists the engine state and each folder's absolute path, followed by its status
		// text.
		assertTrue(page, page.contains("(状态: 运行): 已找到"));
		assertTrue(page, page.contains("部署目录 " + new File(root, "deploy").getAbsolutePath() + ": 已找到"));
		assertTrue(page, page.contains("工作目录 " + new File(root, "working").getAbsolutePath() + ": 缺失"));
	}
}
