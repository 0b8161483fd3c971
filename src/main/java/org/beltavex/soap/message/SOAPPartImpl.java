package org.beltavex.soap.message;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.mail.MessagingException;
import javax.mail.internet.MimeBodyPart;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPPart;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.sax.SAXSource;

import org.beltavex.soap.util.i18n.Message;
import org.w3c.dom.Attr;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Comment;
import org.w3c.dom.DOMException;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.EntityReference;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ProcessingInstruction;
import org.w3c.dom.Text;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * <p>
 * The <strong>SOAPPart</strong> class is the container for the SOAP-specific portion of the message. From a messaging
 * perspective, it is the envelope (where the envelope consists of a header and a body).
 * 
 */
public abstract class SOAPPartImpl extends SOAPPart {

	/**
	 * Backing DOM tree; every Document and Node method of this part is forwarded to it.
	 */
	protected SOAPDocumentImpl document;

	/**
	 * The MIME headers of this SOAPPart.
	 */
	private MimeHeaders headers;
	/**
	 * Initially null until {@link #setContent(Source)} is invoked to set some new content.
	 * Future invocations of {@link #getContent()}, {@link #getEnvelope()}, {@link #getDocumentElement()},
	 * {@link #getElementById(String)} or {@link #getElementsByTagName(String)}
	 * must reflect the new source.
	 * <p>
	 * Once the {@link #getEnvelope()} is invoked, the {@link Source} is turned into the DOM tree and nulled out.<br>
	 * See {@link #getEnvelope()} for detail.
	 */
	private Source source = null;

	/**
	 * _getContentType is called from this constructor, before any subclass fields are initialised,
	 * so an override must not depend on its own instance state.
	 */
	protected SOAPPartImpl() {
		this.document = new SOAPDocumentImpl();
		this.headers = new MimeHeaders();
		/*
		 * Initialize the MIME headers. Subclasses supply the value through the _getContentType method.
		 */
		headers.setHeader("Content-Type", _getContentType());
	}

	/**
	 * <p>
	 * Build DOM tree by an existing Envelope in form of {@link Source}.
	 * 
	 * @throws SOAPException
	 */
	private final static void _createEnvFromSource(Document doc, Source source) throws SOAPException {
		try {
			// A DOMSource is already a tree and is copied as it is; any other Source kind the JAXP
			// helper can convert is parsed by the reader built below, so the DOCTYPE rule applies to it.
			InputSource is = SAXSource.sourceToInputSource(source);
			Source src = source instanceof DOMSource ? source : new SAXSource(createSecureReader(), is);
			Transformer transformer = Utils.getTransformer();
			// The result is written into the given document itself, so the parsed Envelope becomes
			// its document element and is created through its SOAP-aware factory methods.
			DOMResult result = new DOMResult(doc);
			transformer.transform(src, result);
		} catch (TransformerConfigurationException tce) {
			throw new SOAPException(Message.getMessage("SAAJ_E_TRANS_CONFIG"), tce);
		} catch (TransformerException te) {
			throw new SOAPException(Message.getMessage("SAAJ_E_TRANSFORM"), te);
		}
	}

	/**
	 * @return a namespace aware reader that rejects DOCTYPE declarations, so no external entities are resolved.
	 */
	private static XMLReader createSecureReader() throws SOAPException {
		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);
			// With this feature a DOCTYPE makes parsing fail, which surfaces as SAAJ_E_TRANSFORM;
			// it is a Xerces feature, and a parser without it fails here with SAAJ_E_TRANS_CONFIG.
			spf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			return spf.newSAXParser().getXMLReader();
		} catch (ParserConfigurationException pce) {
			throw new SOAPException(Message.getMessage("SAAJ_E_TRANS_CONFIG"), pce);
		} catch (SAXException saxe) {
			throw new SOAPException(Message.getMessage("SAAJ_E_TRANS_CONFIG"), saxe);
		}
	}

	/**
	 * @return the content-type, including media type and charset, for example: "text/xml; charset=UTF-8".
	 */
	protected abstract String _getContentType();

	/**
	 * The <CODE>addMimeHeader</CODE> method adds the specified <CODE>MimeHeader</CODE>
	 * object to this <CODE>SOAPPart</CODE>object's
	 * header.
	 * 
	 * @param name -
	 *            a <CODE>String</CODE> giving the name of the header to be
	 *            set
	 * @param value -
	 *            a <CODE>String</CODE> giving the value of the header named
	 *            by name
	 */
	public final void addMimeHeader(String name, String value) {
		headers.addHeader(name, value);
	}

	/**
	 * @see org.w3c.dom.Node#appendChild(org.w3c.dom.Node)
	 */
	public final Node appendChild(Node newChild) throws DOMException {
		// Each tree-reading or tree-changing call first consumes any pending source, so it acts on
		// the content set by setContent and not on the old tree.
		handleNewSource();
		return document.appendChild(newChild);
	}

	/**
	 * @see org.w3c.dom.Node#cloneNode(boolean)
	 */
	public final Node cloneNode(boolean deep) {
		handleNewSource();
		return document.cloneNode(deep);
	}

	/**
	 * @see org.w3c.dom.Document#createAttribute(java.lang.String)
	 */
	public final Attr createAttribute(String name) throws DOMException {
		// Factory calls, and plain property getters such as getAttributes, do not consume a
		// pending source, because they do not depend on the current content.
		return document.createAttribute(name);
	}

	/**
	 * @see org.w3c.dom.Document#createAttributeNS(java.lang.String, java.lang.String)
	 */
	public final Attr createAttributeNS(String uri, String qualifiedName) throws DOMException {
		return document.createAttributeNS(uri, qualifiedName);
	}

	/**
	 * @see org.w3c.dom.Document#createCDATASection(java.lang.String)
	 */
	public final CDATASection createCDATASection(String data) throws DOMException {
		return document.createCDATASection(data);
	}

	/**
	 * @see org.w3c.dom.Document#createComment(java.lang.String)
	 */
	public final Comment createComment(String data) {
		return document.createComment(data);
	}

	/**
	 * @see org.w3c.dom.Document#createDocumentFragment()
	 */
	public final DocumentFragment createDocumentFragment() {
		return document.createDocumentFragment();
	}

	/**
	 * @see org.w3c.dom.Document#createElement(java.lang.String)
	 */
	public final Element createElement(String tagName) throws DOMException {
		return document.createElement(tagName);
	}

	/**
	 * @see org.w3c.dom.Document#createElementNS(java.lang.String, java.lang.String)
	 */
	public final Element createElementNS(String uri, String qualifiedName) throws DOMException {
		return document.createElementNS(uri, qualifiedName);
	}

	/**
	 * @return an empty envelope of the corresponding SOAP version
	 */
	protected abstract SOAPEnvelope createEmptyEnvelope();

	/**
	 * @see org.w3c.dom.Document#createEntityReference(java.lang.String)
	 */
	public final EntityReference createEntityReference(String name) throws DOMException {
		return document.createEntityReference(name);
	}

	/**
	 * @see org.w3c.dom.Document#createProcessingInstruction(java.lang.String, java.lang.String)
	 */
	public final ProcessingInstruction createProcessingInstruction(String target, String data)
		throws DOMException {
		return document.createProcessingInstruction(target, data);
	}

	/**
	 * @see org.w3c.dom.Document#createTextNode(java.lang.String)
	 */
	public final Text createTextNode(String data) {
		return document.createTextNode(data);
	}

	/**
	 * The <CODE>getAllMimeHeaders</CODE> method retrieves all the headers for
	 * this <CODE>SOAPPart</CODE> object as an iterator over the <CODE>MimeHeader</CODE>objects.
	 * 
	 * @return an <CODE>Iterator</CODE> object with all of the Mime headers
	 *         for this <CODE>SOAPPart</CODE> object
	 */
	public final Iterator getAllMimeHeaders() {
		return headers.getAllHeaders();
	}

	/**
	 * @see org.w3c.dom.Node#getAttributes()
	 */
	public final NamedNodeMap getAttributes() {
		return document.getAttributes();
	}

	/**
	 * @see org.w3c.dom.Document#getChildNodes()
	 */
	public final NodeList getChildNodes() {
		handleNewSource();
		return document.getChildNodes();
	}

	/**
	 * <p>
	 * The <CODE>getContent</CODE> method extracts the content of the SOAP
	 * Envelope from a <CODE>SOAPPart</CODE> object and returns it as a
	 * <CODE>javax.xml.transform.Source</CODE> object.
	 * </p>
	 * <p>
	 * Returns the source set by {@link #setContent(Source)} while it is still pending,
	 * otherwise a DOMSource over the document.
	 * </p>
	 * 
	 * @return the content of the envelope in the form of a
	 *         <CODE>Source</CODE> object.
	 */
	public final Source getContent() throws SOAPException {
		// A pending source is handed back as the very same object, unparsed, so calling this does
		// not consume it.
		return null != source ? source : new DOMSource(document);
	}

	private final DataHandler getDataHandler() {
		DataSource ds = new DataSource() {

			/**
			 * @see javax.activation.DataSource#getContentType()
			 */
			public String getContentType() {
				return _getContentType();
			}

			/**
			 * @see javax.activation.DataSource#getInputStream()
			 */
			public InputStream getInputStream() throws IOException {
				// The envelope is serialised again on every call, so later edits to the tree show
				// up in each new stream.
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				try {
					((EnvelopeImpl) getEnvelope()).writeTo(bos);
				} catch (SOAPException soape) {
					throw new IOException(soape.getMessage());
				}
				return new ByteArrayInputStream(bos.toByteArray());
			}

			/**
			 * @see javax.activation.DataSource#getName()
			 */
			public String getName() {
				return SOAPPartImpl.this.getContentId();
			}

			/**
			 * @see javax.activation.DataSource#getOutputStream()
			 */
			public OutputStream getOutputStream() throws IOException {
				// Read-only data source; writing back through the DataHandler is not supported.
				throw new IOException();
			}

		};
		return new DataHandler(ds);
	}

	/**
	 * @see org.w3c.dom.Document#getDoctype()
	 */
	public final DocumentType getDoctype() {
		return document.getDoctype();
	}

	/**
	 * @see org.w3c.dom.Document#getDocumentElement()
	 */
	public final Element getDocumentElement() {
		handleNewSource();
		return document.getDocumentElement();
	}

	/**
	 * @see org.w3c.dom.Document#getElementById(java.lang.String)
	 */
	public final Element getElementById(String elementId) {
		handleNewSource();
		return document.getElementById(elementId);
	}

	/**
	 * @see org.w3c.dom.Document#getElementsByTagName(java.lang.String)
	 */
	public final NodeList getElementsByTagName(String tagname) {
		handleNewSource();
		return document.getElementsByTagName(tagname);
	}

	/**
	 * @see org.w3c.dom.Document#getElementsByTagNameNS(java.lang.String, java.lang.String)
	 */
	public final NodeList getElementsByTagNameNS(String uri, String localName) {
		handleNewSource();
		return document.getElementsByTagNameNS(uri, localName);
	}

	/**
	 * <p>
	 * If a source has been set, the envelope is built from it into the document and the source is discarded.
	 * Otherwise the existing envelope is returned, and an empty one is created when the document has none.
	 * </p>
	 * 
	 * @return the <CODE>SOAPEnvelope</CODE> object associated with this
	 *         <CODE>SOAPPart</CODE> object
	 */
	public final SOAPEnvelope getEnvelope() throws SOAPException {
		if (null != source) {
			// An old envelope is removed first, because a document accepts only one element child.
			Node old = document.getDocumentElement();
			if (null != old) {
				document.removeChild(old);
			}
			_createEnvFromSource(document, source);
			// The source is cleared only after a successful parse; if parsing throws, it stays
			// pending and the next access tries it again.
			source = null;
			// The cast fails if the parsed root element is not a SOAP Envelope of a known version,
			// because then createElementNS made a plain ElementImpl.
			return (SOAPEnvelope) document.getDocumentElement();
		}
		SOAPEnvelope env = (SOAPEnvelope) document.getDocumentElement();
		if (null == env) {
			// An empty envelope is created lazily, so a new part gets its Envelope on the first
			// getEnvelope or DOM access.
			env = createEmptyEnvelope();
			// The prefix is declared explicitly so that serialisation keeps it and does not depend
			// on namespace fixup.
			env.addNamespaceDeclaration(env.getPrefix(), env.getNamespaceURI());
			// A null reference child makes this an append, so the envelope becomes the document
			// element.
			document.insertBefore(env, null);
		}
		return env;
	}

	/**
	 * @see org.w3c.dom.Document#getFirstChild()
	 */
	public final Node getFirstChild() {
		handleNewSource();
		return document.getFirstChild();
	}

	/**
	 * @see org.w3c.dom.Document#getImplementation()
	 */
	public final DOMImplementation getImplementation() {
		return document.getImplementation();
	}

	/**
	 * @see org.w3c.dom.Document#getLastChild()
	 */
	public final Node getLastChild() {
		handleNewSource();
		return document.getLastChild();
	}

	/**
	 * @see org.w3c.dom.Document#getLocalName()
	 */
	public final String getLocalName() {
		return document.getLocalName();
	}

	/**
	 * The <CODE>getMatchingMimeHeaders</CODE> method allows you to get a
	 * subset of the headers for this <CODE>SOAPPart</CODE> object whose
	 * names match those in names.
	 * 
	 * @param names -
	 *            a String array with the names of the headers wanted
	 * @return an <CODE>Iterator</CODE> object with just the Mime headers
	 *         with the names in names.
	 */
	public final Iterator getMatchingMimeHeaders(String[] names) {
		return headers.getMatchingHeaders(names);
	}

	/**
	 * The <CODE>getMimeHeader</CODE> method returns the value or values of
	 * the <CODE>MimeHeader</CODE> objects that have the name given by the
	 * argument name.
	 * 
	 * @param name -
	 *            a <CODE>String</CODE> giving the name of the header wanted
	 * @return an array containing all of the values for headers with the name
	 *         supplied
	 */
	public final String[] getMimeHeader(String name) {
		return headers.getHeader(name);
	}

	final MimeBodyPart getMimePart() throws SOAPException {
		// A new MIME part is built on every call; its content is produced from the envelope only
		// when the part is written.
		MimeBodyPart soapMimePart = new MimeBodyPart();
		try {
			soapMimePart.setDataHandler(getDataHandler());
			// The headers are copied once, at this point, so header changes made later do not
			// reach a MimeBodyPart that has already been built.
			Utils.copyMimeHeaders(headers, soapMimePart);
			return soapMimePart;
		} catch (MessagingException me) {
			throw new SOAPException(Message.getMessage("SAAJ_E_UNABLE_SP_TO_MBP"), me);
		}
	}

	/**
	 * @see org.w3c.dom.Document#getNamespaceURI()
	 */
	public final String getNamespaceURI() {
		return document.getNamespaceURI();
	}

	/**
	 * @see org.w3c.dom.Document#getNextSibling()
	 */
	public final Node getNextSibling() {
		return document.getNextSibling();
	}

	/**
	 * @see org.w3c.dom.Document#getNodeName()
	 */
	public final String getNodeName() {
		return document.getNodeName();
	}

	/**
	 * @see org.w3c.dom.Document#getNodeType()
	 */
	public final short getNodeType() {
		return document.getNodeType();
	}

	/**
	 * @see org.w3c.dom.Document#getNodeValue()
	 */
	public final String getNodeValue() throws DOMException {
		return document.getNodeValue();
	}

	/**
	 * The <CODE>getNonMatchingMimeHeaders</CODE> method allows you to get a
	 * subset of the headers for this <CODE>SOAPPart</CODE> object whose
	 * names do not exist in names.
	 * 
	 * @param names -
	 *            a <CODE>String</CODE> array with the names of the headers
	 *            that should not be included in the result
	 * @return an <CODE>Iterator</CODE> object with just the <CODE>MimeHeaders</CODE>
	 *         objects that have names not in names.
	 */
	public final Iterator getNonMatchingMimeHeaders(String[] names) {
		return headers.getNonMatchingHeaders(names);
	}

	/**
	 * @see org.w3c.dom.Document#getOwnerDocument()
	 */
	public final Document getOwnerDocument() {
		return document.getOwnerDocument();
	}

	/**
	 * @see org.w3c.dom.Document#getParentNode()
	 */
	public final Node getParentNode() {
		return document.getParentNode();
	}

	/**
	 * @see org.w3c.dom.Document#getPrefix()
	 */
	public final String getPrefix() {
		return document.getPrefix();
	}

	/**
	 * @see org.w3c.dom.Document#getPreviousSibling()
	 */
	public final Node getPreviousSibling() {
		return document.getPreviousSibling();
	}

	/**
	 * <p>
	 * Consumes a pending {@link Source} before DOM access by building the envelope.
	 * A failure is rethrown as a {@link DOMException}.
	 * </p>
	 */
	private void handleNewSource() {
		try {
			getEnvelope();
		} catch (SOAPException soape) {
			// The DOM methods cannot throw SOAPException, so a parse failure is rethrown as
			// INVALID_STATE_ERR and only its message is kept.
			throw new DOMException(DOMException.INVALID_STATE_ERR, soape.getMessage());
		}
	}

	/**
	 * @see org.w3c.dom.Document#hasAttributes()
	 */
	public final boolean hasAttributes() {
		return document.hasAttributes();
	}

	/**
	 * @see org.w3c.dom.Document#hasChildNodes()
	 */
	public final boolean hasChildNodes() {
		handleNewSource();
		return document.hasChildNodes();
	}

	/**
	 * @see org.w3c.dom.Document#importNode(org.w3c.dom.Node, boolean)
	 */
	public final Node importNode(Node importedNode, boolean deep) throws DOMException {
		return document.importNode(importedNode, deep);
	}

	/**
	 * @see org.w3c.dom.Document#insertBefore(org.w3c.dom.Node, org.w3c.dom.Node)
	 */
	public final Node insertBefore(Node newChild, Node refChild) throws DOMException {
		// Unlike appendChild, this does not consume a pending source first, so it works on the
		// tree as it was before setContent.
		return document.insertBefore(newChild, refChild);
	}

	/**
	 * @see org.w3c.dom.Document#isSupported(java.lang.String, java.lang.String)
	 */
	public final boolean isSupported(String feature, String version) {
		return document.isSupported(feature, version);
	}

	/**
	 * @see org.w3c.dom.Document#normalize()
	 */
	public final void normalize() {
		document.normalize();
	}

	/**
	 * The <CODE>removeAllMimeHeaders()</CODE> method removes all the header
	 * entries.
	 */
	public final void removeAllMimeHeaders() {
		headers.removeAllHeaders();
	}

	/**
	 * @see org.w3c.dom.Document#removeChild(org.w3c.dom.Node)
	 */
	public final Node removeChild(Node oldChild) throws DOMException {
		handleNewSource();
		return document.removeChild(oldChild);
	}

	/**
	 * <p>
	 * The <CODE>removeMimeHeader()</CODE> method removes all <CODE>MimeHeader</CODE>
	 * objects whose name matches the given string.
	 * </p>
	 * 
	 * @param header -
	 *            the name of the Mime headers to be removed
	 * @see #setMimeHeader
	 */
	public final void removeMimeHeader(String header) {
		headers.removeHeader(header);
	}

	/**
	 * @see org.w3c.dom.Document#replaceChild(org.w3c.dom.Node, org.w3c.dom.Node)
	 */
	public final Node replaceChild(Node newChild, Node oldChild) throws DOMException {
		handleNewSource();
		return document.replaceChild(newChild, oldChild);
	}

	/**
	 * <p>
	 * The <CODE>setContent()</CODE> method sets the content of the SOAP
	 * Envelope of this SOAPPart object with the content taken from the given
	 * source.
	 * </p>
	 * <p>
	 * The source is only stored here; it is turned into the envelope on the next
	 * {@link #getEnvelope()} or DOM access that needs the tree.
	 * </p>
	 * 
	 * @param src
	 * @throws SOAPException
	 */
	public final void setContent(Source src) throws SOAPException {
		// Replaces any earlier pending source without parsing it; a null argument cancels the
		// pending content.
		source = src;
	}

	/**
	 * The <CODE>setMimeHeader</CODE> method replaces existing headers with a
	 * given header. setMimeHeader(name, value); is equivalent to
	 * removeMimeHeader(name); addMimeHeader(name, value);
	 * 
	 * @param name -
	 *            a <CODE>String</CODE> giving the name of the header whose
	 *            value is to be set
	 * @param value -
	 *            a <CODE>String</CODE> giving the value of the header with
	 *            the name specified by the name parameter
	 */
	public final void setMimeHeader(String name, String value) {
		headers.setHeader(name, value);
	}

	/**
	 * @see org.w3c.dom.Document#setNodeValue(java.lang.String)
	 */
	public final void setNodeValue(String nodeValue) throws DOMException {
		document.setNodeValue(nodeValue);
	}

	/**
	 * @see org.w3c.dom.Document#setPrefix(java.lang.String)
	 */
	public final void setPrefix(String prefix) throws DOMException {
		document.setPrefix(prefix);
	}

	// DOM Level 3 members, forwarded to the document like the ones above.
	public final Node adoptNode(Node source) throws DOMException { handleNewSource(); return document.adoptNode(source); }
	public final org.w3c.dom.DOMConfiguration getDomConfig() { return document.getDomConfig(); }
	public final String getDocumentURI() { return document.getDocumentURI(); }
	public final void setDocumentURI(String uri) { document.setDocumentURI(uri); }
	public final String getInputEncoding() { return document.getInputEncoding(); }
	public final boolean getStrictErrorChecking() { return document.getStrictErrorChecking(); }
	public final void setStrictErrorChecking(boolean check) { document.setStrictErrorChecking(check); }
	public final String getXmlEncoding() { return document.getXmlEncoding(); }
	public final boolean getXmlStandalone() { return document.getXmlStandalone(); }
	public final void setXmlStandalone(boolean standalone) throws DOMException { document.setXmlStandalone(standalone); }
	public final String getXmlVersion() { return document.getXmlVersion(); }
	public final void setXmlVersion(String version) throws DOMException { document.setXmlVersion(version); }
	public final void normalizeDocument() { handleNewSource(); document.normalizeDocument(); }
	public final Node renameNode(Node n, String uri, String name) throws DOMException { handleNewSource(); return document.renameNode(n, uri, name); }
	public final short compareDocumentPosition(Node other) throws DOMException { handleNewSource(); return document.compareDocumentPosition(other); }
	public final String getBaseURI() { return document.getBaseURI(); }
	public final Object getFeature(String feature, String version) { return document.getFeature(feature, version); }
	public final String getTextContent() throws DOMException { handleNewSource(); return document.getTextContent(); }
	public final void setTextContent(String text) throws DOMException { handleNewSource(); document.setTextContent(text); }
	public final Object getUserData(String key) { return document.getUserData(key); }
	public final Object setUserData(String key, Object data, org.w3c.dom.UserDataHandler handler) { return document.setUserData(key, data, handler); }
	public final boolean isDefaultNamespace(String uri) { handleNewSource(); return document.isDefaultNamespace(uri); }
	public final boolean isEqualNode(Node arg) { handleNewSource(); return document.isEqualNode(arg); }
	public final boolean isSameNode(Node other) { return this == other || document.isSameNode(other); }
	public final String lookupNamespaceURI(String prefix) { handleNewSource(); return document.lookupNamespaceURI(prefix); }
	public final String lookupPrefix(String uri) { handleNewSource(); return document.lookupPrefix(uri); }

}
