/*
 * SOAP 1.2 fault Code element that holds the code text in a Value child. Each accessor calls
 * initValue first to look that child up again, and the setters create it only when it is absent
 * before overwriting its text.
 */
package org.beltavex.soap.message.ver1_2;

import javax.xml.soap.Name;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;

import org.beltavex.soap.message.ElementImpl;
import org.beltavex.soap.message.FaultElementImpl;
import org.beltavex.soap.message.NameImpl;
import org.beltavex.soap.message.SOAPDocumentImpl;
import org.beltavex.soap.message.Utils;

public class FaultCode1_2Impl extends FaultElementImpl
{
  private SOAPElement value;
  private Name valueName;
  
  public FaultCode1_2Impl (SOAPDocumentImpl ownerDoc, String prefix)
  {
    super(ownerDoc, NameImpl.createFaultCode1_2Name(prefix));
    this.valueName = NameImpl.createFaultValue1_2Name(prefix);
  }
  
  public Name getFaultCodeAsName ()
  {
    initValue();
    if (this.value == null) return null;
    // s[0] is used as the prefix and s[1] as the local part. For env:Sender, the prefix env is
    // resolved to a URI through this element's namespace scope.
    String[] s = Utils.splitQName(this.value.getValue());
    String uri = this.getNamespaceURI(s[0]);
    return new NameImpl(s[1], s[0], uri);
  }
  
  public String getFaultCodeValue ()
  {
    initValue();
    return this.value == null ? null : this.value.getValue();
  }
  
  private void initValue ()
  {
    this.value =  this._getFirstChildElement(valueName);
  }
  
  public void setFaultCodeValue (Name faultCodeQName) throws SOAPException
  {
    this.initValue();
    if (null == this.value)
    {
      this.value = new ElementImpl((SOAPDocumentImpl) getOwnerDocument(),
        this.valueName);
      this.appendChild(this.value);
    }
    // Only the qualified name is written, so getting the URI back depends on the prefix being
    // declared where getFaultCodeAsName later resolves it.
    this.value.setValue(faultCodeQName.getQualifiedName());
  }
  
  public void setFaultCodeValue (String faultCode) throws SOAPException
  {
    initValue();
    if (null == this.value)
    {
      this.value = new ElementImpl((SOAPDocumentImpl) getOwnerDocument(),
        this.valueName);
      this.appendChild(this.value);
    }
    this.value.setValue(faultCode);
  }
}
