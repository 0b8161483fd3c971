/*
 * SOAP 1.2 fault Reason element that holds Text children, each tagged with xml:lang. Reads and
 * single-value writes touch only the first Text child, which is looked up again on each call,
 * while addText appends another.
 */
package org.beltavex.soap.message.ver1_2;

import java.util.Locale;

import javax.xml.soap.Name;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;

import org.beltavex.soap.message.Constants;
import org.beltavex.soap.message.ElementImpl;
import org.beltavex.soap.message.FaultElementImpl;
import org.beltavex.soap.message.NameImpl;
import org.beltavex.soap.message.SOAPDocumentImpl;
import org.beltavex.soap.message.Utils;

public class FaultReason1_2Impl extends FaultElementImpl
{
  private SOAPElement firstText;
  private Name textName;
  
  public FaultReason1_2Impl (SOAPDocumentImpl ownerDoc, String prefix)
  {
    super(ownerDoc, NameImpl.createFaultReason1_2Name(prefix));
    this.textName = NameImpl.createFaultText1_2Name(prefix);
  }
  
  /**
   * Appends a new Text child on every call without checking for an existing one of the same
   * language, so two calls with one locale leave two entries.
   */
  public void addText (String faultString, Locale locale)
  {
    SOAPElement text = new ElementImpl((SOAPDocumentImpl) getOwnerDocument(),
      textName);
    appendChild(text);
    text.setValue(faultString);
    text.setAttributeNS(Constants.XML_URI, "xml:lang",
        Utils.localeToXmlLang(locale));
    
  }
  public String getFaultReasonValue ()
  {
    initFirstText();
    return firstText == null ? null : firstText.getValue();
  }

  public Locale getLocale ()
  {
    initFirstText();
    if (firstText == null) return null;
    String lang = firstText.getAttributeValue(
      new NameImpl("lang", "xml", Constants.XML_URI));
    return Utils.xmlLangToLocale(lang);
  }
  
  private void initFirstText ()
  {
    this.firstText = _getFirstChildElement(textName);
  }
  
  /**
   * Overwrites both the text and the language of the first entry rather than looking for an entry
   * that matches the locale; later entries stay unchanged.
   */
  public void setFaultReasonValue (String faultString, Locale locale)
  {
    this.initFirstText();
    if (firstText == null) this.addText(faultString, locale);
    else
    {
      this.firstText.setValue(faultString);
      this.firstText.setAttributeNS(Constants.XML_URI, "xml:lang",
          Utils.localeToXmlLang(locale));
    }
  }
  
  public void setFaultReasonValue (String faultString)
    throws SOAPException
  {
    initFirstText();
    
    if (firstText == null)
    {
      // Only a newly created entry gets the default locale; an existing one keeps its xml:lang and
      // just has its text replaced.
      this.addText(faultString, Locale.getDefault());
    }
    else firstText.setValue(faultString);
  }
}
