/*
 * SOAP 1.1 header entry. The inherited element logic asks these hooks for attribute names, and
 * here they return the 1.1 mustUnderstand and actor names under the given prefix.
 */
package org.beltavex.soap.message.ver1_1;

import javax.xml.soap.Name;

import org.beltavex.soap.message.HeaderElementImpl;
import org.beltavex.soap.message.NameImpl;
import org.beltavex.soap.message.SOAPDocumentImpl;

final class HeaderElement1_1Impl extends HeaderElementImpl
{
  HeaderElement1_1Impl (SOAPDocumentImpl ownerDoc, Name name)
  {
    super(ownerDoc, name);
  }
  
  protected Name getAttrMustUnderstandName (String prefix)
  {
    return NameImpl.createAttr_MustUnderstand1_1Name(prefix);
  }
  
  protected Name getAttrRoleOrActorName (String prefix)
  {
    return NameImpl.createAttr_Actor1_1Name(prefix);
  }
}
