/*
 * Servlet front end for the SOAP engine; all instances share one embedded server and one engine
 * through static fields. init builds them once, first deriving a root directory from the
 * config-file system property and publishing it as a second property. doGet serves the WSDL or a
 * fixed HTML page. doPost wraps the request and response in an HTTPTransportContext for the
 * engine. Failures in either are logged and answered with status 500.
 */
package org.beltavex.soap.server.transport.http;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.wsdl.Definition;
import javax.wsdl.factory.WSDLFactory;
import javax.wsdl.xml.WSDLWriter;

import org.beltavex.soap.server.EmbededWSServer;
import org.beltavex.soap.server.SOAPEngine;
import org.beltavex.soap.util.logging.Log;
import org.beltavex.soap.util.logging.LogFactory;

public class ACTSoapServlet extends HttpServlet {

	static Class actSoapServletClass;
	
	/**
	 * Logger named after this class; the class object comes from classForName and is cached in the
	 * field above.
	 */
	private static Log log = LogFactory
			.getLog(((actSoapServletClass == null) ? (actSoapServletClass = classForName("org.beltavex.soap.server.transport.http.ACTSoapServlet"))
					: actSoapServletClass)
							.getName());

	/**
	 * Null until the first init succeeds; init tests it to run the setup only once.
	 */
	private static EmbededWSServer embededWSServer = null;

	/**
	 * Set by init after the embedded server. doGet and doPost use it unchecked, so they need init
	 * to have succeeded.
	 */
	private static SOAPEngine soapEngine = null;

	/**
	 * Loads a class by name, rethrowing a failure as NoClassDefFoundError.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException exc) {
			throw new NoClassDefFoundError(exc.getMessage());
		}
	}

	public ACTSoapServlet() {
	}

	/**
	 * send the wsdl document file, or return the SOAP resource description 
	 */
	public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		OutputStream outStream = null;
		try {
			byte[] response = null;
			String queryString = req.getQueryString();

			// Only a query of exactly wsdl, in any case, matches: ?WSDL does, but ?wsdl&x=1 falls
			// through to the HTML page.
			if (null != queryString && queryString.equalsIgnoreCase("wsdl")) {
				res.setContentType("text/xml;charset=UTF-8");
				outStream = res.getOutputStream();

				// The path info after the servlet mapping is passed to the engine to choose the
				// definition written out.
				Definition definition = soapEngine
						.getWSDLDefination(req.getPathInfo());
				WSDLWriter wsdlWriter = WSDLFactory.newInstance().newWSDLWriter();
				wsdlWriter.writeWSDL(definition, outStream);
			} else { // display the resource description page
				String sHtml = "";
				sHtml = sHtml + "<" + "html>\n";
				sHtml = sHtml + "   <body>\n";
				sHtml = sHtml + "   </body>\n";
				sHtml = sHtml + "you are welcome! to do...\n";
				sHtml = sHtml + "<" + "/html>\n";
				response = sHtml.getBytes("UTF-8");
				res.setContentType("text/html;charset=UTF-8");
				outStream = res.getOutputStream();

				outStream.write(response);
			}
		} catch (Exception ex) {
			outStream = null;
			log.error(ex);
			res.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
					ex.getMessage());
		} finally {
			if (null != outStream) {
				/* outStream is cleared on error, so it is only closed after success */
				outStream.close();
			}
		}

	}

	/**
	 * Receive the "soap data bytes" and pass it to the soapEngine
	 * after receive, call soapEngine.invoke() 
	 */
	public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		try {
			HTTPTransportContext reqCtx = new HTTPTransportContext();
			reqCtx.setHttpServletRequest(req);
			reqCtx.setHttpServletResponse(res);
			reqCtx.setRequestURL(req.getPathInfo());
			HTTPTransportContext resCtx = (HTTPTransportContext) soapEngine.invoke(reqCtx);
		} catch (Exception ex) {
			log.error(ex);
			res.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, ex.getMessage());
		}
		
	}

	public void init() throws ServletException {
		try {
			// Later inits, from any instance, skip the setup and reuse the static server and
			// engine.
			if (null == embededWSServer) {
				if(System.getProperty("org.beltavex.soap.server.engine.configfile") == null)
					System.setProperty("org.beltavex.soap.server.engine.configfile" , getServletContext().getRealPath("conf/SoapEngine.config"));
				String strRootPath = System.getProperty("org.beltavex.soap.server.engine.configfile");
				String strConfigfile = "conf/SoapEngine.config".substring(5);
				// strip the trailing "/conf/SoapEngine.config" to get the root path; for another
				// file name, the root path is the parent of the directory holding the file
				int configIndex = strRootPath.indexOf(strConfigfile);
				// Example: /app/conf/SoapEngine.config gives index 10, and 10 - 6 drops the six
				// characters of /conf/, leaving /app. An index under 6, including -1 when the name
				// is absent, takes the parent-of-parent branch.
				strRootPath = (configIndex >= 6) ? strRootPath.substring(0, configIndex  - 6)
						: new File(strRootPath).getAbsoluteFile().getParentFile().getParent();
				System.setProperty("org.beltavex.soap.server.engine.rootpath" ,strRootPath);
				embededWSServer = new EmbededWSServer();
				embededWSServer.init();
				soapEngine = SOAPEngine.getInstance();
			}
		} catch (Exception e) {
			log.error(e);
			throw new ServletException(e);
		}
	}

}
