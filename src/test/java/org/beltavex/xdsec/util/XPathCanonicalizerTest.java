/*
 * Checks canonical serialization of one parsed sample document three ways: the whole document
 * through XPathCanonicalizer.serializeAll, one element subtree through XMLUtils.canonicalizeNode,
 * and XPath-selected node sets through XMLUtils.canonicalizeNodeList. Each result is compared with
 * an expected string.
 */
package org.beltavex.xdsec.util;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.xpath.XPathAPI;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XPathCanonicalizerTest {

	/**
	 * Decodes the canonical octets as UTF-8 so they can be compared with string literals.
	 */
	static String c14n(byte[] octets) {
		return new String(octets, StandardCharsets.UTF_8);
	}

	@Test
	public void canonicalFormOfSubtreesAndNodeSets() throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Without namespace awareness, the namespace::* axis and the namespace-URI ordering of a:z
		// and xml:lang would not hold.
		factory.setNamespaceAware(true);
		Document doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream((
				"<?pi x?><!--top--><r xmlns='urn:d' xmlns:a='urn:a' xml:lang='en' b='&#x9;\"' a:z='&lt;'>"
				+ "<e xmlns='' a:y='1' x='2'>t&#xD;&gt;<![CDATA[<&>]]><!--c--></e><f/></r>").getBytes()));
		// The expected string shows the rules being checked: namespace declarations come before
		// other attributes, and attributes are sorted by namespace URI then local name. The CDATA
		// section becomes escaped text, the empty f gets an end tag, and the tab, quote and
		// carriage return are written as references.
		assertEquals("<?pi x?>\n<!--top-->\n<r xmlns=\"urn:d\" xmlns:a=\"urn:a\" b=\"&#x9;&quot;\" xml:lang=\"en\""
				+ " a:z=\"&lt;\"><e xmlns=\"\" x=\"2\" a:y=\"1\">t&#xD;&gt;&lt;&amp;&gt;<!--c--></e><f></f></r>",
				c14n(XPathCanonicalizer.serializeAll(doc, true)));

		// a subtree carries the namespaces and xml:* attributes it inherits
		Element e = (Element) doc.getDocumentElement().getFirstChild();
		// With comments off, the comment inside e is dropped. The xmlns="" is also omitted because
		// no default namespace is output above e.
		assertEquals("<e xmlns:a=\"urn:a\" x=\"2\" xml:lang=\"en\" a:y=\"1\">t&#xD;&gt;&lt;&amp;&gt;</e>",
				c14n(XMLUtils.canonicalizeNode(e, false)));

		// Xalan gives namespace nodes as their declaring attribute and a text run as its first node
		assertEquals(c14n(XMLUtils.canonicalizeNode(e, false)), c14n(XMLUtils.canonicalizeNodeList(
				XPathAPI.selectNodeList(e, "(.//. | .//@* | .//namespace::*)"), false)));
		// The not(ancestor-or-self::e) filter removes all of e's subtree. With comments off, the
		// top comment also goes, while the processing instruction stays.
		assertEquals("<?pi x?>\n<r xmlns=\"urn:d\" xmlns:a=\"urn:a\" b=\"&#x9;&quot;\" xml:lang=\"en\" a:z=\"&lt;\"><f></f></r>",
				c14n(XMLUtils.canonicalizeNodeList(XPathAPI.selectNodeList(doc,
						"(//. | //@* | //namespace::*)[not(ancestor-or-self::e)]"), false)));
	}
}
