/*
 * Provides the SOAP 1.1 envelope by supplying EnvelopeImpl with 1.1 names and factories.
 * createBody and createHeader build Body1_1Impl and Header1_1Impl in the same owner document, and
 * getBodyName and getHeaderName give the matching 1.1 names for a prefix.
 */
package org.beltavex.soap.message.ver1_1;

import javax.xml.soap.Name;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPHeader;

import org.beltavex.soap.message.EnvelopeImpl;
import org.beltavex.soap.message.NameImpl;
import org.beltavex.soap.message.SOAPDocumentImpl;

public final class Envelope1_1Impl extends EnvelopeImpl
{
    /**
     * The flags are handed to EnvelopeImpl, which decides whether header and body children are
     * made at construction; only classes in this package can pass true.
     */
    Envelope1_1Impl(SOAPDocumentImpl ownerDoc, String prefix,
        boolean createHeader, boolean createBody)
    {
        super(ownerDoc, NameImpl.createEnvelope1_1Name(prefix), createHeader, createBody);
    }

	public Envelope1_1Impl(SOAPDocumentImpl ownerDoc, String prefix)
	{
		// Public callers get an envelope for which the constructor makes neither a header nor a
		// body.
		this(ownerDoc, prefix, false, false);
	}

	/*******************************************************************************************
	 *
	 * The creation step of any SOAP objects should not be bypassed
	 *
	 *******************************************************************************************/
    protected SOAPBody createBody(String prefix)
    {
        return new Body1_1Impl((SOAPDocumentImpl)getOwnerDocument(), prefix);
    }

    protected SOAPHeader createHeader(String prefix)
    {
        return new Header1_1Impl((SOAPDocumentImpl)getOwnerDocument(), prefix);
    }

	/*******************************************************************************************
	 *
	 * These are delegate methods in SOAP 1.1
	 *
	 *******************************************************************************************/

    protected Name getBodyName(String prefix)
    {
        return NameImpl.createBody1_1Name(prefix);
    }

    protected Name getHeaderName(String prefix)
    {
        return NameImpl.createHeader1_1Name(prefix);
    }
}
