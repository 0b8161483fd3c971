package org.beltavex.soap.message;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.mail.MessagingException;
import javax.mail.internet.ContentType;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;
import javax.mail.internet.ParseException;
import javax.xml.soap.AttachmentPart;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPMessage;
import javax.xml.soap.SOAPPart;
import javax.xml.transform.stream.StreamSource;

import org.beltavex.soap.message.ver1_1.SOAPPart1_1Impl;
import org.beltavex.soap.message.ver1_2.SOAPPart1_2Impl;
import org.beltavex.soap.util.i18n.Message;

/**
 * Implementation to <code>javax.xml.soap.SOAPMessage</code>.
 * 
 */
public final class MessageImpl extends SOAPMessage {

   /**
    * Property key for output indentation; the value is read in saveChanges and "true" (any case)
    * turns indentation on, anything else turns it off.
    */
   public static final String OUTPUT_INDENT = "org.beltavex.soap.output-indent";

   /**
    * Property key for the SOAP version; getSOAPPart reads it only when no SOAP part exists yet,
    * and only "1.2" selects the 1.2 part.
    */
   public static final String SOAP_VERSION = "org.beltavex.soap.soap-version";

   // the attachments of this message
   private List attachments;

   // the MimeHeader for the whole message
   private MimeHeaders headers;

   // the MimeMultpartMessage representation of this
   private MimeMultipart mpMsg;

   // the list of properties that could be set
   private Set properties;

   // current settings of the properties
   private Map propsUsed;

   // this message should be re-serialized before use
   private boolean saveRequired;

   // the SOAP part
   private SOAPPart soapPart;

   /**
    * Parses the input to create an instance of the SAAJ message.
    * 
    * @param mp
    *           the MimeHeader associated to the stream
    * @param input
    *           the input stream
    */
   MessageImpl(MimeHeaders mp, final InputStream input) throws SOAPException {
      // A parsed message starts dirty, so the first writeTo or saveChanges rebuilds the
      // Content-Type and SOAPAction headers from the properties.
      saveRequired = true;
      headers = mp;
      // Properties must be ready before any return below, because getProperty and setProperty use
      // them on every message.
      initProperties();
      // Only the first Content-Type value is used; a missing or empty header array is rejected
      // before parsing.
      String[] values = headers.getHeader("Content-Type");
      if (null == values || 0 == values.length)
         throw new SOAPException(Message.getMessage("SAAJ_E_MSG_ABSENT_CTYPE"));
      final String ctStr = values[0];
      ContentType ct = null;
      try {
         ct = new ContentType(ctStr);
      } catch (ParseException pe) {
         throw new SOAPException(Message.getMessage("SAAJ_E_MSG_UNABLE_PARSE_CTYPE"), pe);
      }
      String primaryType = ct.getPrimaryType();
      String subType = ct.getSubType();
      // The media type alone picks the SOAP version: text/xml means 1.1, application/soap+xml
      // means 1.2, and multipart/related defers to its type parameter.
      if ("text".equalsIgnoreCase(primaryType)) {
         if ("xml".equalsIgnoreCase(subType)) {
            soapPart = new SOAPPart1_1Impl();
            // The stream is handed over unread; the SOAP part owns it from here and no attachments
            // are created on this path.
            soapPart.setContent(new StreamSource(input));
            return;
         }
      } else if ("application".equalsIgnoreCase(primaryType)) {
         if ("soap+xml".equalsIgnoreCase(subType)) {
            soapPart = new SOAPPart1_2Impl();
            propsUsed.put(SOAP_VERSION, "1.2");
            soapPart.setContent(new StreamSource(input));
            return;
         }
      } else if ("multipart".equalsIgnoreCase(primaryType)) {
         if ("related".equalsIgnoreCase(subType)) {
            // The type parameter must be present; a missing one is rejected like an unknown type.
            String typeParam = ct.getParameter("type");
            if (null == typeParam)
               throw new SOAPException(Message.getMessage("SAAJ_E_MSG_INVALID_SOAP_MIME_TYPE", typeParam));
            // A prefix test is used so that parameters after the media type, such as "text/xml;
            // charset=utf-8", still match.
            if (typeParam.toLowerCase().startsWith("text/xml")) {
               soapPart = new SOAPPart1_1Impl();
            } else if (typeParam.toLowerCase().startsWith("application/soap+xml")) {
               soapPart = new SOAPPart1_2Impl();
               propsUsed.put(SOAP_VERSION, "1.2");
            } else {
               throw new SOAPException(Message.getMessage("SAAJ_E_MSG_INVALID_SOAP_MIME_TYPE", typeParam));
            }
            try {
               // The DataSource wraps the original stream and Content-Type string so that
               // MimeMultipart can find the boundary and split the parts.
               DataSource ds = new DataSource() {
                  public String getContentType() {
                     return ctStr;
                  }

                  public InputStream getInputStream() {
                     return input;
                  }

                  public String getName() {
                     return "";
                  } // should not call this

                  public OutputStream getOutputStream() {
                     return null;
                  } // should not call this
               };
               // The first body part is taken as the SOAP envelope, and every later part becomes
               // an attachment in the same order.
               MimeMultipart msg = new MimeMultipart(ds);
               // process SOAP part and attachments
               MimeBodyPart soapMsg = (MimeBodyPart) msg.getBodyPart(0);
               soapPart.setContent(new StreamSource(soapMsg.getInputStream()));
               int partCount = msg.getCount();
               for (int i = 1; i < partCount; i++) {
                  MimeBodyPart bp = (MimeBodyPart) msg.getBodyPart(i);
                  AttachmentPartImpl attach = new AttachmentPartImpl();
                  // The part headers are copied so that getAttachments(MimeHeaders) can later
                  // match attachments by Content-Id and similar headers; setDataHandler then
                  // replaces the copied Content-Type with the handler's one.
                  Utils.copyMimeHeaders(bp, attach);
                  // A plain handler over the part's data source: javax.mail would otherwise read
                  // the content from the new part when the attachment is written again.
                  DataHandler dh = new DataHandler(bp.getDataHandler().getDataSource());
                  attach.setDataHandler(dh);
                  // Going through addAttachmentPart creates the list lazily and keeps the message
                  // marked as needing a save.
                  addAttachmentPart(attach);
               }
               return;
            } catch (MessagingException me) {
               throw new SOAPException(Message.getMessage("SAAJ_E_MSG_UNABLE_PARSE_MSG"), me);
            } catch (IOException ioe) {
               throw new SOAPException(Message.getMessage("SAAJ_E_MSG_UNABLE_PARSE_MSG"), ioe);
            }
         }
      }
      // Reached for any type or subtype not handled above, for example text/plain or
      // multipart/mixed.
      throw new SOAPException(Message.getMessage("SAAJ_E_MSG_INVALID_MSG_TYPE", ctStr));
   }

   /** Constructor for new MessageImpl */
   public MessageImpl() {
      // A new message has no SOAP part yet; getSOAPPart creates one later, so a SOAP_VERSION
      // property set before that first call is respected.
      headers = new MimeHeaders();
      soapPart = null; // leave uninitialized at this point
      attachments = null;
      mpMsg = null; // only create it when the message has attachments
      saveRequired = true;
      initProperties();
   }

   /**
    * Adds an <code>AttachmentPart</code> object to this <code>SOAPMessage</code> object.
    * 
    * @param attachmentPart
    *           an <code>AttachmentPart</code> object that is to become part of this <code>SOAPMessage</code> object
    * @throws IllegalArgumentException
    *            if <code>attachmentPart</code> is <code>null</code>
    */
   public final void addAttachmentPart(AttachmentPart attachmentPart) {
      // A null argument is rejected, so the attachment list never holds null and the filtering
      // iterator can use null to mean that no element is buffered.
      if (null == attachmentPart)
         throw new IllegalArgumentException(Message.getMessage("SAAJ_E_NULL_ARG"));
      if (null == attachments)
         attachments = new ArrayList();
      attachments.add(attachmentPart);
      saveRequired = true;
   }

   /**
    * Gets the number of attachments in this <code>SOAPMessage</code> object.
    * 
    * @return the number of <code>AttachmentPart</code> objects that are part of this <code>SOAPMessage</code> object
    */
   public final int countAttachments() {
      // A message that never had attachments reports zero, which decides between plain and
      // multipart output in saveChanges and writeTo.
      return null == attachments ? 0 : attachments.size();
   }

   /**
    * Creates a new empty <code>AttachmentPart</code> object. Begin by setting the Content-Type header, then set content.
    * 
    * @return a new AttachmentPart object that can be populated
    */
   public final AttachmentPart createAttachmentPart() {
      return new AttachmentPartImpl();
   }

   /**
    * Gets the attachments of this <code>SOAPMessage</code> object that match the given MIME headers.
    * 
    * @param hds
    *           the MIME headers an attachment must have to be returned
    * @return an iterator over the matching <code>AttachmentPart</code> objects
    */
   public Iterator getAttachments(final MimeHeaders hds) {
      // Nothing has been added yet, so an empty iterator is returned instead of creating the list.
      if (null == attachments)
         return Utils.NULL_ITERATOR;
      // This iterator filters lazily and holds one match ahead, so hasNext can be called any
      // number of times without skipping elements.
      return new Iterator() {
         private Iterator iter = attachments.iterator();

         private MimeHeaders mheaders = hds;

         private Object nextAttach; // one element buffer

         public boolean hasNext() {
            if (null == nextAttach)
               nextAttach = nextMatch();
            return null != nextAttach;
         }

         public Object next() {
            if (hasNext()) {
               Object ret = nextAttach;
               nextAttach = null;
               return ret;
            }
            throw new NoSuchElementException();
         }

         // Every element is cast to AttachmentPartImpl, so only parts created by this
         // implementation may be in the list when this filter runs.
         Object nextMatch() {
            while (iter.hasNext()) {
               AttachmentPartImpl ap = (AttachmentPartImpl) iter.next();
               if (ap.hasHeaders(mheaders))
                  return ap;
            }
            return null;
         }

         // This removes the element the inner iterator returned last, which after a hasNext call
         // may be the buffered look-ahead rather than the element last returned by next.
         public void remove() {
            iter.remove();
         }
      };
   }

   public final Iterator getAttachments() {
      return null == attachments ? Utils.NULL_ITERATOR : attachments.iterator();
   }

   /**
    * Retrieves the value of the <code>Content-Description</code> header for this <code>SOAPMessage</code> object. If there is more than one description associated to this message, the
    * first one is returned.
    * 
    * @return a <code>String</code> giving a description of this message or <code>null</code> if none has been set
    */
   public final String getContentDescription() {
      return Utils.getFirstMimeHeader(headers, "Content-Description");
   }

   /**
    * Gets the MIME headers for this <code>SOAPMessage</code> object.
    * 
    * @return a <code>MimeHeaders</code> object containing the headers of this message
    */
   public final MimeHeaders getMimeHeaders() {
      return headers;
   }

   /**
    * Retrieves the individual properties of this <code>SOAPMessage</code> object. Supported properties are the XML declaration flag, character encoding, indentation, and SOAP version.
    * 
    * @throws SOAPException
    *            if the property name is not recognized
    * @see MessageImpl#setProperty
    */
   public final Object getProperty(final String property) throws SOAPException {
      // Only the four names registered in initProperties are accepted; any other name, including
      // null, raises a SOAPException.
      if (!properties.contains(property))
         throw new SOAPException(Message.getMessage("SAAJ_E_MSG_ILLEGAL_PROPERTY"));
      return propsUsed.get(property);
   }

   /**
    * Gets the SOAP Body contained in this <code>SOAPMessage</code> object.
    * 
    * @return the <code>SOAPBody</code> object contained by this <code>SOAPMessage</code> object
    * @throws SOAPException
    */
   public final SOAPBody getSOAPBody() throws SOAPException {
      return getSOAPPart().getEnvelope().getBody();
   }

   /**
    * Gets the SOAP Header contained in this <code>SOAPMessage</code> object.
    * 
    * @return the <code>SOAPHeader</code> object contained by this <code>SOAPMessage</code> object
    */
   public final SOAPHeader getSOAPHeader() throws SOAPException {
      return getSOAPPart().getEnvelope().getHeader();
   }

   /**
    * Gets the SOAP part of this <code>SOAPMessage</code> object.
    * 
    * @return the <code>SOAPPart</code> object contained by this <code>SOAPMessage</code> object
    */
   public final SOAPPart getSOAPPart() {
      if (null != soapPart)
         return soapPart;
      // The version is fixed at first access; changing SOAP_VERSION later does not replace an
      // existing SOAP part.
      String version = (String) propsUsed.get(SOAP_VERSION);
      if ("1.2".equals(version))
         soapPart = new SOAPPart1_2Impl();
      else
         soapPart = new SOAPPart1_1Impl();
      return soapPart;
   }

   /**
    * Lazily initializes the multipart message.
    */
   private void initMPMsg() {
      // The part is created as multipart/related, and its generated boundary then goes into the
      // Content-Type header that saveChanges writes.
      if (null == mpMsg)
         mpMsg = new MimeMultipart("related");
   }

   /**
    * Initializes the <code>Properties</code>.
    */
   private void initProperties() {
      properties = new HashSet();
      properties.add("javax.xml.soap.write-xml-declaration");
      properties.add("javax.xml.soap.character-set-encoding");
      properties.add(SOAP_VERSION);
      properties.add(OUTPUT_INDENT);
      // Defaults are stored as Strings, and saveChanges casts them back to String, so values set
      // through setProperty should also be Strings.
      propsUsed = new HashMap(properties.size());
      propsUsed.put("javax.xml.soap.write-xml-declaration", "false");
      propsUsed.put("javax.xml.soap.character-set-encoding", "utf-8");
      propsUsed.put(SOAP_VERSION, "1.1");
      propsUsed.put(OUTPUT_INDENT, "true");
   }

   /**
    * Loads the SOAP and attachments into the MimeMultipart message.
    * 
    * @return the multipart MIME message
    * @throws SOAPException
    */
   private MimeMultipart loadMPMsg() throws SOAPException {
      try {
         // process SOAP part and attachments
         mpMsg.addBodyPart(((SOAPPartImpl) getSOAPPart()).getMimePart());
         Iterator iter = getAttachments();
         while (iter.hasNext())
            mpMsg.addBodyPart(((AttachmentPartImpl) iter.next()).getMimePart());
      } catch (MessagingException me) {
         throw new SOAPException(Message.getMessage("SAAJ_E_MSG_UNABLE_TO_MULTIPART"), me);
      }
      return mpMsg;
   }

   /**
    * Removes all the <code>AttachmentPart</code> objects that have been added to this <code>SOAPMessage</code> object.
    * <p>
    * This method does not touch the SOAP part.
    */
   public final void removeAllAttachments() {
      // A message that never had attachments is not marked dirty, because nothing changes.
      if (null != attachments) {
         attachments.clear();
         saveRequired = true;
      }
   }

   /**
    * Updates this <code>SOAPMessage</code> object with all the changes that have been made to it. The output settings of the envelope are taken from the properties, and the
    * <code>Content-Type</code> and <code>SOAPAction</code> MIME headers are updated.
    */
   public final void saveChanges() throws SOAPException {
      // Repeated calls do nothing until a mutator has set saveRequired again.
      if (!saveRequired())
         return;

      // The same charset is set on the envelope and written into Content-Type, so the header and
      // the bytes agree.
      String charset = (String) getProperty("javax.xml.soap.character-set-encoding");
      String write = (String) getProperty("javax.xml.soap.write-xml-declaration");
      String indent = (String) getProperty(OUTPUT_INDENT);
      EnvelopeImpl env = (EnvelopeImpl) getSOAPPart().getEnvelope();
      env.setCharsetEncoding(charset);
      // if we want to write the declaration
      if ("true".equalsIgnoreCase(write))
         env.setOmitXmlDecl("no");
      else
         env.setOmitXmlDecl("yes");

      if ("true".equalsIgnoreCase(indent))
         env.setOutputIndent("yes");
      else
         env.setOutputIndent("no");

      // fix the content-type value to reflect the correct settings
      StringBuffer buf = new StringBuffer(50);
      // Without attachments the header is, for example, text/xml; charset="utf-8"; with
      // attachments it is the multipart type followed by type="text/xml".
      if (0 == countAttachments()) {
         // only SOAP part exists
         buf.append(((SOAPPartImpl) getSOAPPart())._getContentType()).append(
               "; charset=\"").append(charset).append('"');
      } else {
         // the multipart message supplies the content type
         initMPMsg();
         // initMPMsg must run first, because the multipart's boundary is embedded here and must be
         // the same one writeTo uses later.
         // javax.mail folds long parameter lists; a MIME header value is kept on one line.
         buf.append(MimeUtility.unfold(mpMsg.getContentType())).append(';').append("type=\"").append(
               ((SOAPPartImpl) getSOAPPart())._getContentType()).append('"');
      }
      headers.setHeader("Content-Type", buf.toString());
      String[] soapAction = headers.getHeader("SOAPAction");
      // SOAPAction is only defaulted to an empty quoted string; a value already set by the caller
      // is kept.
      if (null == soapAction || 0 == soapAction.length)
         headers.setHeader("SOAPAction", "\"\"");
      saveRequired = false;
   }

   /**
    * Indicates whether this <code>SOAPMessage</code> object has had the method <code>saveChanges</code> called on it.
    * 
    * @return <code>true</code> if <code>saveChanges</code> has not been called; <code>false</code> otherwise
    */
   public final boolean saveRequired() {
      return saveRequired;
   }

   /**
    * Sets the description of this <code>SOAPMessage</code> object's content with the given description.
    * 
    * @param description
    *           a description of the content of this message
    */
   public final void setContentDescription(String description) {
      headers.setHeader("Content-Description", description);
   }

   /**
    * Associates the specified value with the specified property. If there was already a value associated with this property, the old value is replaced.
    * <p>
    * The valid property names are <code>WRITE_XML_DECLARATION</code>, <code>CHARACTER_SET_ENCODING</code>, {@link #SOAP_VERSION} and {@link #OUTPUT_INDENT}.
    * 
    * @param property
    *           the property to set
    * @param value
    *           the value of the property
    * @throws SOAPException
    *            if the <code>property</code> name is not recognized
    */
   public final void setProperty(final String property, final Object value) throws SOAPException {
      // Setting any recognized property, even to the same value, marks the message dirty.
      if (!properties.contains(property))
         throw new SOAPException(Message.getMessage("SAAJ_E_MSG_ILLEGAL_PROPERTY", property));
      propsUsed.put(property, value);
      saveRequired = true;
   }

   /**
    * Unloads the SOAP and attachments from the MimeMultipart message.
    * 
    * @throws SOAPException
    */
   private void unloadMPMsg() throws SOAPException {
      try {
         // unload SOAP part and attachments
         int partCount = mpMsg.getCount();
         // Index 0 is removed each time because the remaining parts shift down, so removing index
         // i would skip parts.
         for (int i = 0; i < partCount; i++)
            mpMsg.removeBodyPart(0);// remove it as we read it
      } catch (MessagingException me) {
         throw new SOAPException(me);
      }
   }

   /**
    * Writes this <code>SOAPMessage</code> object to the provided <code>OutputStream</code> object. Without attachments only the envelope is written, otherwise the whole multipart MIME
    * message.
    * 
    * @param out
    *           the <code>OutputStream</code> object to which this <code>SOAPMessage</code> object will be written
    * @throws IOException
    *            if there is a general I/O exception
    * @throws SOAPException
    *            if the message cannot be saved or written
    */
   public final void writeTo(OutputStream out) throws SOAPException, IOException {
      // Saving first ensures the headers and envelope settings match what is about to be written.
      saveChanges();
      if (0 == countAttachments()) {
         // only SOAP part exists
         ((EnvelopeImpl) getSOAPPart().getEnvelope()).writeTo(out);
      } else {
         // serialize the SOAP part and the attachments into the MIME message
         try {
            // The parts are loaded only for this write and unloaded afterward, so a later write
            // does not add them a second time. If the write throws, the unload is skipped.
            loadMPMsg();
            mpMsg.writeTo(out);
            // unload the contents for 2nd or later save
            unloadMPMsg();
         } catch (MessagingException me) {
            throw new SOAPException(Message.getMessage("SAAJ_E_MSG_UNABLE_OUTPUT"), me);
         } catch (IOException ioe) {
            throw new SOAPException(Message.getMessage("SAAJ_E_MSG_UNABLE_OUTPUT"), ioe);
         }
      }
   }
}
