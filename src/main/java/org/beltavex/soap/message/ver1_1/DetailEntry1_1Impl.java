/*
 * Detail entries for SOAP 1.1 fault details, created by Detail1_1Impl; all behavior comes from
 * DetailEntryImpl.
 */
package org.beltavex.soap.message.ver1_1;

import javax.xml.soap.Name;

import org.beltavex.soap.message.DetailEntryImpl;
import org.beltavex.soap.message.SOAPDocumentImpl;

final class DetailEntry1_1Impl extends DetailEntryImpl
{
    DetailEntry1_1Impl(SOAPDocumentImpl ownerDoc, Name qname)
    {
        super(ownerDoc, qname);
    }
}
