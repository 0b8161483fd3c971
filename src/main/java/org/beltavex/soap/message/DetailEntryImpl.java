package org.beltavex.soap.message;

import javax.xml.soap.DetailEntry;
import javax.xml.soap.Name;

/**
 * <p>
 * This implementation of a
 * <code>DetailEntry</code> object, which is a
 * <code>SOAPElement</code> object, represents the contents of a <code>Detail</code> object.
 *
 * Defined in the SAAJ spec.
 * </p>
 */
public abstract class DetailEntryImpl extends ElementImpl
  implements DetailEntry
{
  // --- constructors ---
  protected DetailEntryImpl(SOAPDocumentImpl ownerDoc, Name name)
  {
    // Subclasses supply the concrete entry type; the name passes unchanged to ElementImpl.
    super(ownerDoc, name);
  }
} // DetailEntryImpl
