package org.beltavex.soap.message;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.Locale;
import java.util.NoSuchElementException;

import javax.activation.MimeType;
import javax.activation.MimeTypeParseException;
import javax.mail.Header;
import javax.mail.MessagingException;
import javax.mail.internet.MimeBodyPart;
import javax.xml.soap.AttachmentPart;
import javax.xml.soap.MimeHeader;
import javax.xml.soap.MimeHeaders;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;

/**
 * <p>
 * Some common utility methods collection.
 * </p>
 * 
 */
public final class Utils {

	/**
	 * Shared empty iterator; remove throws because next never returns an element.
	 */
	final static Iterator NULL_ITERATOR = new Iterator() {
		/**
		 * @see java.util.Iterator#hasNext()
		 */
		public boolean hasNext() {
			return false;
		}

		/**
		 * @see java.util.Iterator#next()
		 */
		public Object next() {
			throw new NoSuchElementException();
		}

		/**
		 * @see java.util.Iterator#remove()
		 */
		public void remove() {
			throw new IllegalStateException();
		}
	};

	private Utils() {}

	/**
	 * Copies all headers of a {@link MimeBodyPart} to an {@link AttachmentPart}.
	 */
	final static void copyMimeHeaders(MimeBodyPart mbp, AttachmentPart attach) throws MessagingException {
		Header hdr = null;
		// Headers are added, not set, so repeated names and any headers the attachment already has
		// are all kept.
		for (Enumeration enumeration = mbp.getAllHeaders(); enumeration.hasMoreElements();) {
			hdr = (Header) enumeration.nextElement();
			attach.addMimeHeader(hdr.getName(), hdr.getValue());
		}
	}

	/**
	 * Copies SAAJ MIME headers to a JavaMail {@link MimeBodyPart}.
	 */
	final static void copyMimeHeaders(MimeHeaders headers, MimeBodyPart mbp)
		throws MessagingException {
		for (Iterator iter = headers.getAllHeaders(); iter.hasNext();) {
			MimeHeader mh = (MimeHeader) iter.next();
			mbp.addHeader(mh.getName(), mh.getValue());
		}
	}

	public final static String getCharset(String contentType) {
		String charset = null;
		try {
			// A null or malformed content type raises IllegalArgumentException carrying only the
			// parser's message.
			MimeType mt = new MimeType(contentType);
			charset = mt.getParameter("charset");
		} catch (MimeTypeParseException e) {
			throw new IllegalArgumentException(e.getMessage());
		}
		/*
		 * Fall back to the platform "file.encoding" property when no charset parameter is given.
		 */
		if (null == charset)
			charset = System.getProperty("file.encoding");
		return charset;
	}

	/**
	 * @return the first value of the header;
	 *         <BR>
	 *         null if the header doesn't exist.
	 */
	final static String getFirstMimeHeader(MimeHeaders hds, String header) {
		String[] values = hds.getHeader(header);
		// A missing header and an empty value array both give null.
		return null != values && 0 < values.length ? values[0] : null;
	}

	/**
	 * @throws TransformerConfigurationException
	 */
	public final static Transformer getTransformer() throws TransformerConfigurationException {
		TransformerFactory tf = TransformerFactory.newInstance();
		// A new factory and transformer are built on each call, so the caller may use the result
		// without sharing it.
		return tf.newTransformer();
	}

	public final static String localeToXmlLang(Locale locale) {
		String xmlLang = locale.getLanguage();
		String country = locale.getCountry();
		// The country may be empty; then only the language is used.
		if (!"".equals(country))
			xmlLang = xmlLang + '-' + country;
		return xmlLang;
	}

	/**
	 * <p>
	 * QName is generally used in the xml/xsd schema.
	 * <br>
	 * Here with the same signification, this method
	 * converts the string representation into one array of String,
	 * <ul>
	 * <li>
	 * where first element is the prefix (empty String if there is none),
	 * </li>
	 * <li>
	 * second element is the local part.
	 * </li>
	 * </ul>
	 * </p>
	 * 
	 * @return {prefix, localPart}
	 */
	public final static String[] splitQName(String qname) {
		// The split is at the first colon only, so "a:b:c" gives prefix "a" and local part "b:c".
		int division = qname.indexOf(':');
		if (division < 0)
			return new String[] { "", qname };
		return new String[] {
			qname.substring(0, division),
			qname.substring(division + 1)};
	}

	/**
	 * @return the locale representation of the xml:lang string
	 */
	public final static Locale xmlLangToLocale(String xmlLang) {

		if (null == xmlLang)
			return null;

		// A hyphen takes precedence; an underscore is used only when there is no hyphen, so
		// "en_US" and "en-US" both give language "en" with country "US".
		int index = xmlLang.indexOf("-");
		if (-1 == index)
			index = xmlLang.indexOf("_");

		if (-1 == index)
			return new Locale(xmlLang, "");
		String language = xmlLang.substring(0, index);
		// Everything after the separator becomes the country, so "zh-Hant-TW" gives the country
		// "Hant-TW".
		String country = xmlLang.substring(index + 1);
		return new Locale(language, country);
	}
}
