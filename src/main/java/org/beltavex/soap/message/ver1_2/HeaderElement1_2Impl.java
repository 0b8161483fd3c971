/*
 * SOAP 1.2 header entry. The inherited hooks return the 1.2 mustUnderstand and role attribute
 * names, and the relay flag is kept in a relay attribute named with the envelope's SOAP prefix.
 */
package org.beltavex.soap.message.ver1_2;

import javax.xml.soap.Name;

import org.beltavex.soap.message.HeaderElementImpl;
import org.beltavex.soap.message.NameImpl;
import org.beltavex.soap.message.SOAPDocumentImpl;

final class HeaderElement1_2Impl extends HeaderElementImpl
{
  HeaderElement1_2Impl (SOAPDocumentImpl ownerDoc, Name name)
  {
    super(ownerDoc, name);
  }
  
  protected Name getAttrMustUnderstandName (String prefix)
  {
    return NameImpl.createAttr_MustUnderstand1_2Name(prefix);
  }
  
  protected Name getAttrRoleOrActorName (String prefix)
  {
    return NameImpl.createAttr_Role1_2Name(prefix);
  }
  
  public boolean getRelay ()
  {
    String value = this.getAttributeValue(
      NameImpl.createAttr_Relay1_2Name(_getSOAPEnvPrefix()));
    
    // Accepts true and 1, the two lexical forms of an XML Schema boolean true; any other value
    // reads as false.
    return "true".equals(value) || "1".equals(value);
  }
  
  public void setRelay (boolean relay)
  {
    Name name = NameImpl.createAttr_Relay1_2Name(_getSOAPEnvPrefix());
    setAttributeNS(name.getURI(), name.getQualifiedName(), relay ? "true" : "false");
  }
}
