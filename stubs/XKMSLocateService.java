/*
 * Stand-in for an XKMS 2.0 trust service, for tests and local runs only (no real XKMS service can
 * be had here). It answers the LocateRequest that keymanager.XKMSImpl posts: the ds:KeyName asked
 * for is looked up as an alias in the key store it is given, and the certificate stored there is
 * sent back in a LocateResult (ResultMajor Success), or ResultMajor Sender / ResultMinor NoMatch
 * when there is none. Nothing else of XKMS is served.
 *
 * Run (a single-file program, JDK 11 or later):
 *   java stubs/XKMSLocateService.java <port, 0 for any> <key store file> <store password>
 * It prints "XKMS listening on <port>" once it serves POST http://127.0.0.1:<port>/xkms.
 */
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.Base64;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import com.sun.net.httpserver.HttpServer;

public class XKMSLocateService {
	static final String NS_XKMS = "http://www.w3.org/2002/03/xkms#";

	static final String NS_DS = "http://www.w3.org/2000/09/xmldsig#";

	public static void main(String[] args) throws Exception {
		KeyStore store = KeyStore.getInstance(new File(args[1]), args[2].toCharArray());
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/xkms", exchange -> {
			String answer;
			try {
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				dbf.setNamespaceAware(true);
				Document request = dbf.newDocumentBuilder().parse(exchange.getRequestBody());
				NodeList names = request.getElementsByTagNameNS(NS_DS, "KeyName");
				// Only the first ds:KeyName in the request is matched, as a key store alias. This
				// stub ignores other QueryKeyBinding criteria such as UseKeyWith, unlike an XKMS
				// service.
				Certificate cert = names.getLength() == 0 ? null : store.getCertificate(names.item(0).getTextContent().trim());
				String id = request.getDocumentElement().getAttribute("Id");
				String head = "<LocateResult xmlns=\"" + NS_XKMS + "\" xmlns:ds=\"" + NS_DS + "\" Id=\"R" + id
						+ "\" RequestId=\"" + id + "\" Service=\"" + request.getDocumentElement().getAttribute("Service") + "\"";
				answer = cert == null ? head + " ResultMajor=\"" + NS_XKMS + "Sender\" ResultMinor=\"" + NS_XKMS + "NoMatch\"/>"
						: head + " ResultMajor=\"" + NS_XKMS + "Success\"><UnverifiedKeyBinding><ds:KeyInfo><ds:X509Data><ds:X509Certificate>"
								+ Base64.getEncoder().encodeToString(cert.getEncoded())
								+ "</ds:X509Certificate></ds:X509Data></ds:KeyInfo></UnverifiedKeyBinding></LocateResult>";
			} catch (Exception e) {
				answer = "<LocateResult xmlns=\"" + NS_XKMS + "\" ResultMajor=\"" + NS_XKMS + "Receiver\"/>";
			}
			byte[] body = answer.getBytes("UTF-8");
			exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		});
		server.start();
		System.out.println("XKMS listening on " + server.getAddress().getPort());
	}
}
