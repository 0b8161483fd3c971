/*
 * Xerces document fragment created for, and owned by, a SOAPDocumentImpl.
 */
package org.beltavex.soap.message;

final class DocumentFragmentImpl extends org.apache.xerces.dom.DocumentFragmentImpl
{
  // --- constructors ---
  DocumentFragmentImpl(SOAPDocumentImpl ownerDoc)
  {
    super(ownerDoc);
  }
} // DocumentFragmentImpl
