package org.beltavex.soap.message;

import java.util.Iterator;

import javax.xml.soap.Detail;
import javax.xml.soap.DetailEntry;
import javax.xml.soap.Name;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;

/**
 * <p>
 * This implementation of <code>
 * Detail</code> is used for holding <code>DetailEntry</code> objects
 * that provide detailed error information.
 *
 * Defined in the SAAJ spec.
 * </p>
 */
public abstract class DetailImpl extends FaultElementImpl
  implements Detail
{
  // --- constructors ---
  public DetailImpl(SOAPDocumentImpl ownerDoc, Name qname)
  {
    super(ownerDoc, qname);
  }

  // --- interface methods ---
  public final DetailEntry addDetailEntry(Name name)
    throws SOAPException
  {
    // createDetailEntry only builds the entry; it is attached here and returned.
    DetailEntry entry = createDetailEntry(name);
    appendChild(entry);
    return entry;
  }
  // Create a new DetailEntry object with the given name and add it to this
  // Detail object. Be careful to create an element of the correct type.
  protected abstract DetailEntry createDetailEntry(Name name);

  public final Iterator getDetailEntries()
  {
    // Every child element is returned as an entry; one that is not yet a DetailEntry, such as a
    // parsed element, is first replaced in the tree by one, as FaultImpl does for the detail.
    for (Iterator it = _getChildElements(); it.hasNext();) {
      SOAPElement child = (SOAPElement) it.next();
      if (!(child instanceof DetailEntry))
        ElementImpl._replaceWith(child, createDetailEntry(child.getElementName()));
    }
    return _getChildElements();
  }
} // DetailImpl
