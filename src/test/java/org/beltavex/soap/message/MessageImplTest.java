/*
 * Exercises the SOAP message implementation end to end: messages are built through the SAAJ API,
 * written with writeTo and parsed back through a MessageFactory, then their headers, bodies,
 * faults and attachments are checked. The static helpers bytes, reparse and first serve every
 * test, and reparse reuses the source message's own MIME headers with the written bytes. Tests
 * cover both SOAP versions, default-namespace output, removal through iterators, replacing content
 * with a DOM tree, fault detail parsing, attachment content types and the rejection of multipart
 * input whose type is not SOAP.
 */
package org.beltavex.soap.message;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Iterator;

import javax.activation.DataHandler;
import javax.mail.util.ByteArrayDataSource;
import javax.xml.soap.AttachmentPart;
import javax.xml.soap.DetailEntry;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.Name;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPHeaderElement;
import javax.xml.soap.SOAPMessage;
import javax.xml.transform.dom.DOMSource;

import org.junit.Test;

public class MessageImplTest {

  /**
   * Writes the whole message, MIME parts included, to a byte array; as the first test shows, the
   * write also leaves a Content-Type header on the message.
   */
  static byte[] bytes(SOAPMessage msg) throws Exception {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    msg.writeTo(out);
    return out.toByteArray();
  }

  /**
   * The bytes are taken before getMimeHeaders is read, because the Content-Type that the parser
   * needs (for attachments, a multipart type with its boundary) is set by the write; parsing goes
   * through MessageFactory.newInstance.
   */
  static SOAPMessage reparse(SOAPMessage msg) throws Exception {
    byte[] data = bytes(msg);
    return MessageFactory.newInstance().createMessage(msg.getMimeHeaders(), new ByteArrayInputStream(data));
  }

  /**
   * Returns the first SOAPElement the iterator yields, skipping text and other nodes, or null when
   * none is left; the iterator stays just past that element, so a second call on the same iterator
   * gives the next element.
   */
  static SOAPElement first(Iterator it) {
    while (it.hasNext()) {
      Object o = it.next();
      if (o instanceof SOAPElement)
        return (SOAPElement) o;
    }
    return null;
  }

  @Test
  public void soap11MessageIsWrittenAndParsedBack() throws Exception {
    // MessageFactoryImpl is used directly with no version property set, and the header check below
    // shows the message is written as text/xml with a quoted utf-8 charset.
    SOAPMessage msg = new MessageFactoryImpl().createMessage();
    SOAPEnvelope env = msg.getSOAPPart().getEnvelope();
    msg.getSOAPBody().addChildElement(env.createName("echo", "m", "urn:m")).addTextNode("hello");
    String xml = new String(bytes(msg), "utf-8");
    assertEquals("text/xml; charset=\"utf-8\"", msg.getMimeHeaders().getHeader("Content-Type")[0]);

    MimeHeaders headers = new MimeHeaders();
    // A bare text/xml type without a charset is enough for the parser to read the UTF-8 bytes
    // back.
    headers.addHeader("Content-Type", "text/xml");
    SOAPMessage parsed = new MessageFactoryImpl().createMessage(headers, new ByteArrayInputStream(xml.getBytes("utf-8")));
    SOAPElement echo = first(parsed.getSOAPBody().getChildElements());
    // Name.toString gives the {namespace}local form, so the prefix m is not part of this check.
    assertEquals("{urn:m}echo", echo.getElementName().toString());
    assertEquals("hello", echo.getValue());
  }

  @Test
  public void messagesWithHeaderAndAttachmentsRoundTripInBothVersions() throws Exception {
    // The payload holds a zero byte, a byte above 0x7F and a CR LF pair, so any charset or
    // line-ending change to the attachment would fail the final byte comparison.
    byte[] binary = { 0, 1, 2, (byte) 0xC8, 13, 10, 'x' };
    for (String version : new String[] { "1.1", "1.2" }) {
      SOAPMessage msg = MessageFactory.newInstance().createMessage();
      // The version string set here must come back unchanged from the message parsed twice, and it
      // picks the envelope namespace checked below.
      msg.setProperty(MessageImpl.SOAP_VERSION, version);
      SOAPEnvelope env = msg.getSOAPPart().getEnvelope();
      SOAPHeaderElement header = env.addHeader().addHeaderElement(env.createName("token", "t", "urn:t"));
      header.addTextNode("abc");
      if ("1.2".equals(version)) { // relay set and then cleared
        // setRelay is found by reflection on the concrete header class; setting it true and then
        // false must leave no relay attribute set to true in the written text.
        Method setRelay = header.getClass().getMethod("setRelay", boolean.class);
        setRelay.setAccessible(true);
        setRelay.invoke(header, true);
        setRelay.invoke(header, false);
      }
      // A null prefix puts ret in urn:x with no prefix, so its qualified name is just ret.
      msg.getSOAPBody().addChildElement(env.createName("ret", null, "urn:x")).addTextNode("42");
      // The first attachment gets an explicit Content-ID and the second none; the parsed message
      // must keep both in this order.
      AttachmentPart text = msg.createAttachmentPart("plain text", "text/plain");
      text.setContentId("<a1>");
      msg.addAttachmentPart(text);
      msg.addAttachmentPart(msg.createAttachmentPart(new DataHandler(new ByteArrayDataSource(binary, "image/png"))));

      // written, parsed, and the parsed message written and parsed once more
      SOAPMessage parsed = reparse(reparse(msg));
      // The message has been written and parsed twice, so the cleared relay flag must survive both
      // round trips in each version.
      assertFalse(new String(bytes(parsed), "utf-8").contains("relay=\"true\""));
      String ct = parsed.getMimeHeaders().getHeader("Content-Type")[0];
      // With attachments the message is multipart/related; the Content-Type must stay on one line
      // and carry a boundary parameter.
      assertTrue(ct, ct.startsWith("multipart/related;") && ct.indexOf('\n') < 0 && ct.contains("boundary="));
      assertEquals(version, parsed.getProperty(MessageImpl.SOAP_VERSION));
      assertEquals("1.1".equals(version) ? "http://schemas.xmlsoap.org/soap/envelope/" : "http://www.w3.org/2003/05/soap-envelope",
          parsed.getSOAPPart().getEnvelope().getNamespaceURI());
      // first skips any non-element item the header iterator yields.
      SOAPHeaderElement token = (SOAPHeaderElement) first(parsed.getSOAPHeader().examineAllHeaderElements());
      assertEquals("{urn:t}token", token.getElementName().toString());
      assertEquals("abc", token.getValue());
      SOAPElement ret = first(parsed.getSOAPBody().getChildElements());
      assertEquals("ret", ret.getElementName().getQualifiedName());
      assertEquals("urn:x", ret.getNamespaceURI());
      assertEquals("42", ret.getValue());

      assertEquals(2, parsed.countAttachments());
      Iterator atts = parsed.getAttachments();
      AttachmentPart a1 = (AttachmentPart) atts.next();
      assertEquals("text/plain", a1.getContentType());
      assertEquals("<a1>", a1.getContentId());
      assertEquals("plain text", a1.getContent());
      AttachmentPart a2 = (AttachmentPart) atts.next();
      // The second part's type comes from the data source given to its DataHandler.
      assertArrayEquals(new String[] { "image/png" }, a2.getMimeHeader("Content-Type"));
      InputStream in = a2.getDataHandler().getInputStream();
      // All seven original bytes must come back exactly from the decoded attachment content.
      assertArrayEquals(binary, in.readAllBytes());
    }
  }

  @Test
  public void defaultNamespaceElementsAreWrittenUnprefixed() throws Exception {
    // The envelope uses prefix e while ret declares urn:x as its default namespace, so its child v
    // has no prefix yet is still in urn:x.
    String xml = "<e:Envelope xmlns:e=\"http://schemas.xmlsoap.org/soap/envelope/\"><e:Body>"
        + "<ret xmlns=\"urn:x\"><v>1</v></ret></e:Body></e:Envelope>";
    MimeHeaders headers = new MimeHeaders();
    headers.addHeader("Content-Type", "text/xml");
    SOAPMessage parsed = MessageFactory.newInstance().createMessage(headers, new ByteArrayInputStream(xml.getBytes("utf-8")));
    // a child added with a null prefix joins the default namespace
    first(parsed.getSOAPBody().getChildElements()).addChildElement("w", null, "urn:x");
    String out = new String(bytes(parsed), "utf-8");
    // A null prefix must produce neither an empty prefix before a colon nor a literal null prefix.
    assertFalse(out, out.contains("<:") || out.contains("null:"));
    assertTrue(out, out.contains("<ret xmlns=\"urn:x\">") && out.contains("<v>1</v>") && out.contains("<w"));

    SOAPMessage again = reparse(parsed);
    SOAPElement ret = first(again.getSOAPBody().getChildElements());
    Iterator kids = ret.getChildElements();
    // Both lookups share one iterator: the first call stops after v, so the second yields w, which
    // must have joined urn:x.
    assertEquals("{urn:x}v", first(kids).getElementName().toString());
    assertEquals("{urn:x}w", first(kids).getElementName().toString());
  }

  @Test
  public void iteratorsRemoveTheLastReturnedElementAndContentCanBeADOMTree() throws Exception {
    SOAPMessage msg = MessageFactory.newInstance().createMessage();
    SOAPEnvelope env = msg.getSOAPPart().getEnvelope();
    Name a = env.createName("a", "m", "urn:m");
    env.addHeader();
    // Each pass adds one body element a with text 1, 2 or 3 and one header element h1, h2 or h3.
    for (int i = 1; i <= 3; i++) {
      msg.getSOAPBody().addChildElement(a).addTextNode("" + i);
      msg.getSOAPHeader().addHeaderElement(env.createName("h" + i, "m", "urn:m"));
    }
    Iterator body = msg.getSOAPBody().getChildElements(a);
    Iterator header = msg.getSOAPHeader().examineAllHeaderElements();
    // For each iterator: take the first item, confirm that more follow, then remove the item just
    // returned; next must then give the second item, not skip it.
    for (Iterator it : new Iterator[] { body, header }) {
      it.next();
      assertTrue(it.hasNext());
      it.remove();
    }
    assertEquals("2", ((SOAPElement) body.next()).getValue());
    assertEquals("h2", ((SOAPElement) header.next()).getElementName().getLocalName());
    // The removal changes the header itself, so a fresh iteration also starts at h2.
    assertEquals("h2", first(msg.getSOAPHeader().getChildElements()).getElementName().getLocalName());

    SOAPMessage copy = MessageFactory.newInstance().createMessage();
    // The copy creates its own envelope and then has its whole content replaced by the source SOAP
    // part as a DOM tree, so its body holds only the values 2 and 3 left after the removal.
    copy.getSOAPPart().getEnvelope();
    copy.getSOAPPart().setContent(new DOMSource(msg.getSOAPPart()));
    Iterator values = copy.getSOAPBody().getChildElements(a);
    assertEquals("2", ((SOAPElement) values.next()).getValue());
    assertEquals("3", ((SOAPElement) values.next()).getValue());
    assertFalse(values.hasNext());
  }

  @Test
  public void parsedFaultDetailHoldsDetailEntries() throws Exception {
    String xml = "<e:Envelope xmlns:e=\"http://schemas.xmlsoap.org/soap/envelope/\"><e:Body><e:Fault>"
        + "<faultcode>e:Server</faultcode><faultstring>boom</faultstring><detail><w:why xmlns:w=\"urn:w\">because</w:why></detail>"
        + "</e:Fault></e:Body></e:Envelope>";
    MimeHeaders headers = new MimeHeaders();
    headers.addHeader("Content-Type", "text/xml");
    SOAPMessage parsed = MessageFactory.newInstance().createMessage(headers, new ByteArrayInputStream(xml.getBytes("utf-8")));
    // The parsed detail element has no SOAP prefix, yet its child why must come back as a
    // DetailEntry, or this cast throws.
    DetailEntry entry = (DetailEntry) parsed.getSOAPBody().getFault().getDetail().getDetailEntries().next();
    assertEquals("because", entry.getValue());
  }

  @Test
  public void attachmentPartsCarryTheirContentType() throws Exception {
    SOAPMessage msg = MessageFactory.newInstance().createMessage();
    // A part made from a content object and a type reports that type straight away, before it is
    // added to any message.
    assertEquals("text/plain", msg.createAttachmentPart("x", "text/plain").getContentType());
    AttachmentPart part = msg.createAttachmentPart(new DataHandler(new ByteArrayDataSource(new byte[1], "application/octet-stream")));
    assertEquals("application/octet-stream", part.getContentType());
    msg.addAttachmentPart(part);
    // Decoding as iso-8859-1 maps each byte to one char, so the binary part cannot disturb the
    // search for its part header.
    assertTrue(new String(bytes(msg), "iso-8859-1").contains("Content-Type: application/octet-stream"));
  }

  @Test
  public void multipartWithoutSoapTypeIsRejected() throws Exception {
    // One type lacks a type parameter and the other names text/html; createMessage itself must
    // throw SOAPException for both, and the body holds only the closing boundary.
    for (String ct : new String[] { "multipart/related; boundary=b", "multipart/related; boundary=b; type=\"text/html\"" }) {
      MimeHeaders headers = new MimeHeaders();
      headers.addHeader("Content-Type", ct);
      try {
        MessageFactory.newInstance().createMessage(headers, new ByteArrayInputStream("--b--".getBytes()));
        fail(ct);
      } catch (SOAPException expected) {
      }
    }
  }
}
