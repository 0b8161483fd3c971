/*
 * Adapts a SecurityTokenReference to the XKeyType interface for key info; any exception during
 * serialization yields a null element.
 */
package org.beltavex.soap.soapsec.securitytoken;

import org.beltavex.xdsec.syntax.keyinfo.XKeyType;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SecurityTokenReferenceKeyType implements XKeyType {

  SecurityTokenReference securityTokenReference = null;

  public SecurityTokenReferenceKeyType(SecurityTokenReference str) {
    securityTokenReference = str;
  }

  public Element toElement(Document doc) {
    try {
      return securityTokenReference.toElement(doc);
    }
    catch (Exception ex) {
      return null;
    }
  }

}
