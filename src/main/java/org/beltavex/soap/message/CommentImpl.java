/*
 * Makes a Xerces comment node usable as a SAAJ Text node that reports itself as a comment, with
 * value and parent handling matching CDATAImpl. It also supplies the DOM Text members that a
 * comment lacks: splitting is refused, and the whole text is just the comment's own data.
 */
package org.beltavex.soap.message;

import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.Text;

import org.beltavex.soap.util.i18n.Message;
import org.w3c.dom.DOMException;
import org.w3c.dom.Node;

final class CommentImpl extends org.apache.xerces.dom.CommentImpl
  implements Text
{
  // --- constructors ---
  CommentImpl(SOAPDocumentImpl ownerDoc, String text)
  {
    super(ownerDoc, text);
  }
  
  public final void detachNode()
  {
    Node parent = getParentNode();
    if (null != parent)
      parent.removeChild(this);
  }

  public final SOAPElement getParentElement()
  {
    return (SOAPElement)getParentNode();
  }

  public final String getValue()
  {
    return getNodeValue();
  }

  public final boolean isComment()
  {
    return true;
  }

  public final void recycleNode()
  {
    detachNode();
  }

  public final void setParentElement(SOAPElement parent)
    throws SOAPException
  {
    if (null == parent)
      throw new IllegalArgumentException(Message.getMessage("SAAJ_E_ELE_NULL_PARENT"));
    parent.appendChild(this);
  }

  public final void setValue(String text)
  {
    setNodeValue(text);
  }

  public final org.w3c.dom.Text splitText(int offset)
    throws DOMException
  {
    // This throws an unchecked UnsupportedOperationException rather than a DOMException, so
    // callers that catch only DOMException will not see it.
    throw new UnsupportedOperationException(Message.getMessage("SAAJ_E_TEXT_UNABLE_SPLIT_COMMENT"));
  }
  // DOM Level 3 Text members: a comment is its own whole text.
  public final String getWholeText()
  {
    return getData();
  }

  public final org.w3c.dom.Text replaceWholeText(String content)
    throws DOMException
  {
    // No adjacent text nodes are merged or removed; only this node's data changes, and the same
    // node is returned.
    setData(content);
    return this;
  }

  public final boolean isElementContentWhitespace()
  {
    return false;
  }
} // CommentImpl
