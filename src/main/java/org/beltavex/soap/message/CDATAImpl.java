/*
 * Makes a Xerces CDATA section usable as a SAAJ Text node. Value access maps to the DOM node
 * value, and parent handling maps to DOM removeChild and appendChild.
 */
package org.beltavex.soap.message;

import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.Text;

import org.beltavex.soap.util.i18n.Message;
import org.apache.xerces.dom.CDATASectionImpl;
import org.w3c.dom.Node;

final class CDATAImpl extends CDATASectionImpl
  implements Text
{
  // --- constructors ---
  CDATAImpl(SOAPDocumentImpl ownerDoc, String text)
  {
    super(ownerDoc, text);
  }

  public void detachNode()
  {
    Node parent = getParentNode();
    if (null != parent)
      parent.removeChild(this);
  }

  public SOAPElement getParentElement()
  {
    // Returns null once detached; a parent that is not a SOAPElement causes a ClassCastException.
    return (SOAPElement)getParentNode();
  }

  public String getValue()
  {
    return getNodeValue();
  }

  public boolean isComment()
  {
    return false;
  }

  public void recycleNode()
  {
    detachNode();
  }

  public void setParentElement(SOAPElement parent)
    throws SOAPException
  {
    if (null == parent)
      throw new IllegalArgumentException(Message.getMessage("SAAJ_E_ELE_NULL_PARENT"));
    // DOM appendChild first removes the node from any current parent, so this call moves the node.
    parent.appendChild(this);
  }

  public void setValue(String text)
  {
    setNodeValue(text);
  }
} // CDATAImpl
