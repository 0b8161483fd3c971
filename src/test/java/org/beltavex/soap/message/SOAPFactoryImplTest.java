/*
 * Builds detached elements and a fault detail with SOAPFactory, moves them into a message, and
 * checks the written XML. An element created with a null prefix must come out with a default
 * namespace declaration and no empty prefix, and a detail made outside any fault must still be
 * found through the fault once added.
 */
package org.beltavex.soap.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;

import javax.xml.soap.Detail;
import javax.xml.soap.DetailEntry;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPFactory;
import javax.xml.soap.SOAPFault;
import javax.xml.soap.SOAPMessage;

import org.junit.Test;

public class SOAPFactoryImplTest {

  @Test
  public void createsElementsAndADetailThatJoinAMessage() throws Exception {
    SOAPFactory factory = SOAPFactory.newInstance();
    SOAPElement item = factory.createElement("item", null, "urn:f");
    item.addChildElement(factory.createName("sub", "s", "urn:s")).addTextNode("v");
    item.addAttribute(factory.createName("id"), "7");
    assertEquals("7", item.getAttributeValue(factory.createName("id")));
    assertNull(item.getPrefix());

    Detail detail = factory.createDetail();
    DetailEntry entry = detail.addDetailEntry(factory.createName("why", "w", "urn:w"));
    entry.addTextNode("because");
    assertEquals("because", ((DetailEntry) detail.getDetailEntries().next()).getValue());

    SOAPMessage msg = MessageFactory.newInstance().createMessage();
    msg.getSOAPBody().addChildElement(item);
    SOAPFault fault = msg.getSOAPBody().addFault();
    fault.setFaultString("boom");
    // The detail was created outside any fault; adding it as a child must make getDetail return
    // it.
    fault.addChildElement(detail);
    assertEquals("because", ((SOAPElement) fault.getDetail().getDetailEntries().next()).getValue());

    ByteArrayOutputStream out = new ByteArrayOutputStream();
    msg.writeTo(out);
    String xml = out.toString("utf-8");
    // A null prefix must not produce a tag with an empty prefix such as <:item.
    assertFalse(xml, xml.contains("<:"));
    // The unprefixed item carries its own default namespace declaration next to its id attribute.
    assertTrue(xml, xml.contains("<item xmlns=\"urn:f\" id=\"7\">") && xml.contains("<detail>"));
  }
}
