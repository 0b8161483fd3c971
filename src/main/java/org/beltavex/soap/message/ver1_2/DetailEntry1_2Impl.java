/*
 * SOAP 1.2 detail entry that adds nothing to DetailEntryImpl; Detail1_2Impl.createDetailEntry
 * builds one for each entry.
 */
package org.beltavex.soap.message.ver1_2;

import javax.xml.soap.Name;

import org.beltavex.soap.message.DetailEntryImpl;
import org.beltavex.soap.message.SOAPDocumentImpl;

final class DetailEntry1_2Impl extends DetailEntryImpl
{
  DetailEntry1_2Impl (SOAPDocumentImpl ownerDoc, Name qname)
  {
    super(ownerDoc, qname);
  }
}
