/*
 * Holds an ordered list of URIs pointing at security tokens and writes each as a wsse:Reference
 * child. Parsing collects URI attributes. addReference appends either a token id prefixed with "#"
 * or a raw URI.
 */
package org.beltavex.soap.soapsec.securitytoken;

import java.util.Vector;

import org.beltavex.soap.soapsec.SOAPException;
import org.beltavex.soap.soapsec.SOAPSecurityElement;
import org.beltavex.soap.util.UUID;
import org.beltavex.soap.util.XMLUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SecurityTokenReference extends SOAPSecurityElement {

  private Vector references = new Vector();
  public SecurityTokenReference() {
    super();

    namespaceURI = "http://schemas.xmlsoap.org/ws/2002/07/secext";
    prefix = "wsse";
    localName = "SecurityTokenReference";

    // Unlike SecurityToken, the id here is a bare UUID with no prefix.
    wsuId = UUID.generate().toString();
  }

  public SecurityTokenReference(Element eSTR) {
    super(eSTR);
    Vector eRefs = XMLUtils.getChildElementsByNS(eSTR, "http://schemas.xmlsoap.org/ws/2002/07/secext", "Reference");
    Element eRef = null;
    String uri = "";
    if(eRefs != null) {
      for(int i=0; i<eRefs.size(); i++) {
        eRef = (Element)eRefs.get(i);
        uri = eRef.getAttribute("URI");
        // References without a URI, or with an empty one, are skipped.
        if((uri != null) && (!uri.equals(""))) {
          references.add(uri);
        }
        eRef = null;
      }
    }
  }

  public void addReference(SecurityToken securityToken) {
    // A token with a null id is ignored; otherwise its local reference is "#" plus the id.
    if(securityToken.getId() != null) {
      references.add(new StringBuffer().append("#").append(securityToken.getId()).
                  toString());
    }
  }

  public void addReference(String refURI) {
    references.add(refURI);
  }

  public String[] getReferenceURIs() {
    // Returns null rather than an empty array when there are no references, so callers must check.
    if(references.size() == 0) {
      return null;
    }
    String[] refs = new String[references.size()];

    references.toArray(refs);
    return refs;
  }

  public Element toElement(Document doc) throws SOAPException {

    Element eSTR = super.toElement(doc);
    // Insertion order is kept, and duplicates are written twice.
    for(int i=0; i<references.size(); i++) {
      Element eRef = doc.createElementNS("http://schemas.xmlsoap.org/ws/2002/07/secext", "wsse:Reference");
      eRef.setAttribute("URI", (String)references.get(i));
      eSTR.appendChild(eRef);
    }
    this.element = eSTR;

    return eSTR;
  }


}
