/*
 * Marks body elements created by Body1_1Impl as SOAP 1.1; all behavior comes from BodyElementImpl.
 */
package org.beltavex.soap.message.ver1_1;

import javax.xml.soap.Name;

import org.beltavex.soap.message.BodyElementImpl;
import org.beltavex.soap.message.SOAPDocumentImpl;

final class BodyElement1_1Impl extends BodyElementImpl {
	BodyElement1_1Impl(SOAPDocumentImpl ownerDoc, Name qname) {
		super(ownerDoc, qname);
	}

}
