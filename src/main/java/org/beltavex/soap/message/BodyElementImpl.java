/*
 * Base for SOAP body elements that passes the owner document and element name to ElementImpl.
 */
package org.beltavex.soap.message;

import javax.xml.soap.Name;
import javax.xml.soap.SOAPBodyElement;

public abstract class BodyElementImpl extends ElementImpl
  implements SOAPBodyElement
{
  // --- constructors ---
  public BodyElementImpl(SOAPDocumentImpl ownerDoc, Name qname)
  {
    super(ownerDoc, qname);
  }
} // BodyElementImpl
