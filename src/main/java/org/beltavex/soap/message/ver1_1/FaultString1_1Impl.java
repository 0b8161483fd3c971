/*
 * Wraps the SOAP 1.1 faultstring element of a fault. The text goes through the inherited value
 * accessors, and the language is kept in an xml:lang attribute that Utils converts to and from a
 * Locale.
 */
package org.beltavex.soap.message.ver1_1;

import java.util.Locale;

import javax.xml.soap.SOAPException;

import org.beltavex.soap.message.Constants;
import org.beltavex.soap.message.FaultElementImpl;
import org.beltavex.soap.message.NameImpl;
import org.beltavex.soap.message.SOAPDocumentImpl;
import org.beltavex.soap.message.Utils;

public final class FaultString1_1Impl extends FaultElementImpl
{
  
  public FaultString1_1Impl (SOAPDocumentImpl ownerDoc)
  {
    super(ownerDoc, NameImpl.FAULT_STRING11_NAME);
  }
  
  public FaultString1_1Impl (SOAPDocumentImpl ownerDoc, String prefix)
  {
    super(ownerDoc, NameImpl.createFaultString1_1Name(prefix));
  }
  
  final String getFaultStringValue()
  {
    return getValue();
  }
  
  final Locale getLocale()
  {
    String lang = this.getAttributeValue(new NameImpl("lang", "xml", Constants.XML_URI));
    return Utils.xmlLangToLocale(lang);
  }
  
  final void setFaultStringValue(String faultString, Locale locale)
  {
    setValue(faultString);
    // Only this two-argument setter writes xml:lang, so the one-argument form below replaces the
    // text but leaves any earlier language in place.
    setAttributeNS(Constants.XML_URI, "xml:lang", Utils.localeToXmlLang(locale));
  }
  
  final void setFaultStringValue(String faultString)
    throws SOAPException
  {
    setValue(faultString);
  }
}
