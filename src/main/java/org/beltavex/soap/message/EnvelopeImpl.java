/*
 * Abstract SOAP envelope that builds, finds and serializes the header and body children.
 * Subclasses decide the concrete header and body element names and classes, each created with the
 * envelope's own prefix. The header is always put first among the children and the body appended
 * after them. writeTo serializes the whole owner document with the encoding, declaration and
 * indent settings held in three fields, which package code may change first.
 */
package org.beltavex.soap.message;

import java.io.OutputStream;

import javax.xml.soap.Name;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPHeader;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.beltavex.soap.util.i18n.Message;

/**
 * implementation of interface
 * <code>javax.xml.soap.SOAPEnvelope</code>
 * 
 */
public abstract class EnvelopeImpl extends ElementImpl implements SOAPEnvelope {
	
	private String charset = "utf-8";
	private String omitXmlDecl = "yes";
	private String outputIndent = "no";
	
	protected EnvelopeImpl(SOAPDocumentImpl ownerDoc, Name name) {
		super(ownerDoc, name);
	}
	
	/**
	 * The header is appended before the body, giving the order header then body.
	 */
	protected EnvelopeImpl(SOAPDocumentImpl ownerDoc, Name name, boolean createHeader, boolean createBody) {
		this(ownerDoc, name);
		if (createHeader) {
			appendChild(createHeader(getPrefix()));
		}
		if (createBody) {
			appendChild(createBody(getPrefix()));
		}
	}

	/**
	 * Fails if a body is already present; otherwise the body goes after all existing children.
	 */
	public final SOAPBody addBody() throws SOAPException {
		SOAPBody body = getBody();
		if (null != body)
			throw new SOAPException(Message.getMessage("SAAJ_E_ENV_BODY_EXIST"));
		String prefix = getPrefix();
		body = createBody(prefix);
		appendChild(body);
		return body;
	}

	public final SOAPHeader addHeader() throws SOAPException {
		SOAPHeader header = getHeader();
		if (null != header)
			throw new SOAPException(Message.getMessage("SAAJ_E_ENV_HEADER_EXIST"));
		String prefix = getPrefix();
		header = createHeader(prefix);
		// When the envelope has no children, getFirstChild is null and insertBefore appends, which
		// still leaves the header first.
		this.insertBefore(header, getFirstChild());
		return header;
	}
	
	protected abstract SOAPBody createBody(String prefix); 
	
	protected abstract SOAPHeader createHeader(String prefix);

	public final Name createName(String localName) throws SOAPException {
		return new NameImpl(localName);
	}

	public final Name createName(String localName, String prefix, String uri) throws SOAPException {
		return new NameImpl(localName, prefix, uri);
	}

	public final SOAPBody getBody() throws SOAPException {
		// The name is built with a null prefix, and the first matching child element is taken; a
		// child that is no SOAPBody fails the cast.
		return (SOAPBody) _getFirstChildElement(getBodyName(null));
	}
	
	protected abstract Name getBodyName(String prefix);

	public final SOAPHeader getHeader() throws SOAPException {
		return (SOAPHeader) _getFirstChildElement(getHeaderName(null));
	}
	
	protected abstract Name getHeaderName(String prefix);

	final void setCharsetEncoding(String value) {
		charset = value;
	}
	
	final void setOmitXmlDecl(String value) {
		omitXmlDecl = value;
	}
	
	final void setOutputIndent(String value) {
		outputIndent = value;
	}

	/**
	 * The whole owner document is written, not only this element;
	 * TransformerConfigurationException is a subtype of TransformerException, so it must be caught
	 * first to get its own message.
	 */
	final void writeTo(OutputStream out) throws SOAPException {
		try {
			Transformer transformer = Utils.getTransformer();
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, omitXmlDecl);
			transformer.setOutputProperty(OutputKeys.ENCODING, charset);
			transformer.setOutputProperty(OutputKeys.INDENT, outputIndent);
			transformer.transform(new DOMSource(getOwnerDocument()), new StreamResult(out));
		} catch (TransformerConfigurationException tce) {
			throw new SOAPException(Message.getMessage("SAAJ_E_TRANS_CONFIG"), tce);
		} catch (TransformerException te) {
			throw new SOAPException(Message.getMessage("SAAJ_E_TRANSFORM"), te);
		}
	}
}
