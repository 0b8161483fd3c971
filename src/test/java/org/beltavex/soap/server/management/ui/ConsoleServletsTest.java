package org.beltavex.soap.server.management.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.beltavex.soap.server.transport.http.ServletObjects;
import org.junit.Test;

/**
 * The older console: ServerInfo offers its menu only in a session that went through Login.
 */
public class ConsoleServletsTest
{
	private ServletObjects session = new ServletObjects();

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
		assertTrue(serverInfo(res).contains("<A HREF=\"login\">"));
		assertEquals("text/html; charset=GBK", res.values.get("setContentType"));

		ServletObjects req = ServletObjects.of("getSession", session.as(HttpSession.class));
		req.parameters.put("userName", "admin");
		res = new ServletObjects();
		new Login().doPost((HttpServletRequest) req.as(HttpServletRequest.class),
				(HttpServletResponse) res.as(HttpServletResponse.class));
		assertTrue(res.out.toString("GBK").contains("<A HREF=\"serverinfo\">"));
		assertTrue(serverInfo(new ServletObjects()).contains("serverinfo?select=serverInfo"));
	}
}
