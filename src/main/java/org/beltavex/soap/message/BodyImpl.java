package org.beltavex.soap.message;

import java.util.Locale;

import javax.xml.soap.Name;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPBodyElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFault;

import org.beltavex.soap.util.i18n.Message;
import org.w3c.dom.Document;

/**
 * <p>
 * This is the implementation of an
 * <code>Body</code>
 * object that holds the document body portion
 * of a <code>SOAPMessage</code> object. The
 * <code>Body</code> object may contain a <code>Fault</code> object. Defined in the SAAJ spec.
 * </p>
 */
public abstract class BodyImpl extends ElementImpl
  implements SOAPBody
{
  // --- constructors ---
  protected BodyImpl(SOAPDocumentImpl ownerDoc, Name bodyName)
  {
    super(ownerDoc, bodyName);
  }

  // --- interface methods ---
  // Add a SOAPBodyElement to the SOAPBody object.
  public final SOAPBodyElement addBodyElement(Name name)
    throws SOAPException
  {
    // createBodyElement only builds the element; it is attached here.
    SOAPBodyElement bodyEle = createBodyElement(name);
    appendChild(bodyEle);
    return bodyEle;
  }

  // Add the DocumentElement of a Document containing a SOAP envelope
  public final SOAPBodyElement addDocument(Document document)
    throws SOAPException
  {
    // Deep-copies the document element into this body's document and leaves the source untouched.
    // The cast holds only if the owner document's importNode yields SOAPBodyElement nodes.
    SOAPBodyElement e = (SOAPBodyElement) getOwnerDocument().importNode(document.getDocumentElement(), true);
    appendChild(e);
    return e;
  } // addDocument()

  // Create a new SOAPFault object initialized with the given fault code and fault string and add it to this SOAPBody
  public final SOAPFault addFault(Name faultCode, String faultString)
    throws SOAPException
  {
    // addFault() throws if a fault already exists, so these overloads never replace an existing
    // fault.
    SOAPFault fault = addFault();
    fault.setFaultCode(faultCode);
    fault.setFaultString(faultString);
    return fault;
  } // addFault()

  // Create a new SOAPFault object initialized with the given fault code and fault string and localized as per the locale passed and add it to this SOAPBody
  public final SOAPFault addFault(Name faultCode, String faultString, Locale locale)
    throws SOAPException
  {
    SOAPFault fault = addFault();
    fault.setFaultCode(faultCode);
    fault.setFaultString(faultString, locale);
    return fault;
  } // addFault()

  // Create a new SOAPFault object and add it to this SOAPBody
  public final SOAPFault addFault()
    throws SOAPException
  {
    // A SOAP document can have only one SOAPFault
    if (hasFault())
      throw new SOAPException(Message.getMessage("SAAJ_E_BODY_FAULT_EXIST"));
    // The single-fault rule depends on createFault making an element named as getFaultName
    // returns. Otherwise hasFault misses it and a second fault can be added.
    return (SOAPFault) appendChild(createFault());
  } // addFault()

  // Create a SOAPBodyElement object and initialize it with the name given. Be careful to create an element with the correct type of the bodyName.
  protected abstract SOAPBodyElement createBodyElement(Name name);

  // Create a SOAPFault object
  protected abstract SOAPFault createFault();

  // Returns the first SOAPFault object if one exists.
  public final SOAPFault getFault()
  {
    // Null when the body has no fault child.
    return (SOAPFault) _getFirstChildElement(getFaultName());
  }

  // Get the name to use for the SOAP FAULT element. The name is only used when checking the Body Element to see if a SoapFault exists
  protected abstract Name getFaultName();

  // Does this object contain a SOAPFault object?
  public final boolean hasFault()
  {
    SOAPFault fault = (SOAPFault)_getFirstChildElement(getFaultName());
    return (null != fault);
  }
} // BodyImpl
