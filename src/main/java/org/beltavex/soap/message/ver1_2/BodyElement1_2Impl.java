/*
 * SOAP 1.2 body entry that adds nothing to BodyElementImpl; Body1_2Impl.createBodyElement builds
 * one for each new entry.
 */
package org.beltavex.soap.message.ver1_2;

import javax.xml.soap.Name;

import org.beltavex.soap.message.BodyElementImpl;
import org.beltavex.soap.message.SOAPDocumentImpl;

final class BodyElement1_2Impl extends BodyElementImpl
{
  BodyElement1_2Impl (SOAPDocumentImpl ownerDoc, Name qname)
  {
    super(ownerDoc, qname);
  }
}
