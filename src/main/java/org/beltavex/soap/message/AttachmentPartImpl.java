/*
 * Holds one SAAJ attachment as a JavaBeans Activation DataHandler plus a set of MIME headers, and
 * turns the two into a JavaMail MimeBodyPart through getMimePart. A static initializer, run once
 * when the class loads, registers content handlers for XML and plain-text types in the default
 * mailcap command map, so DataHandler.getContent can convert those payloads. setContent and
 * setDataHandler keep the Content-Type header in step with the handler, while clearContent drops
 * only the handler. hasHeaders lets callers test an attachment against a requested set of headers.
 */
package org.beltavex.soap.message;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Iterator;

import javax.activation.CommandMap;
import javax.activation.DataHandler;
import javax.activation.MailcapCommandMap;
import javax.mail.MessagingException;
import javax.mail.internet.MimeBodyPart;
import javax.xml.soap.AttachmentPart;
import javax.xml.soap.MimeHeader;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPException;

import org.beltavex.soap.util.i18n.Message;

/**
 * <p>
 * An object that represents an
 * attachment to a <code>SOAPMessage</code> object. Defined in the SAAJ spec.
 * </p>
 */
final class AttachmentPartImpl extends AttachmentPart
{
  static 
  {
    //
    // This piece of code registers my handlers for the content-types below.
    // Is this the best place to do it?
    //
    CommandMap map = CommandMap.getDefaultCommandMap();
    // Throwing here fails class initialization, so the first use of this class fails with
    // ExceptionInInitializerError and later uses fail with NoClassDefFoundError.
    if (!(map instanceof MailcapCommandMap))
      throw new IllegalArgumentException(Message.getMessage("SAAJ_E_ATTACH_INVALID_COMMANDMAP"));
    MailcapCommandMap mailMap = (MailcapCommandMap)map;
    // Each entry has the mailcap form type;;x-java-content-handler=class, which is an empty view
    // command followed by the handler class parameter.
    String hndlrStr = ";;x-java-content-handler=";
    mailMap.addMailcap("text/xml" + hndlrStr + "org.beltavex.soap.message.dch.XmlDCH");
    mailMap.addMailcap("application/soap+xml" + hndlrStr + "org.beltavex.soap.message.dch.XmlDCH");
    mailMap.addMailcap("text/plain" + hndlrStr + "org.beltavex.soap.message.dch.PlainTextDCH");
  }

  // --- data members ---
  private DataHandler dataHandler;
  private MimeHeaders headers;

  // --- constructor ---
  AttachmentPartImpl()
  {
    headers = new MimeHeaders();
    dataHandler = null;
  }

  // --- interface methods ---
  public void addMimeHeader(String name, String value)
  {
    headers.addHeader(name, value);
  }

  public void clearContent()
  {
    // Only the content is dropped; the headers, including Content-Type, stay as they were.
    dataHandler = null;
  }

  public Iterator getAllMimeHeaders()
  {
    return headers.getAllHeaders();
  }

  public Object getContent()
    throws SOAPException
  {
    // A missing handler is an error here, while getSize reports 0 for the same case.
    if (null == dataHandler)
      throw new SOAPException(Message.getMessage("SAAJ_E_ATTACH_NO_CONTENT"));

    try 
    {
      return dataHandler.getContent();
    }
    catch (IOException ioe)
    {
      throw new SOAPException(Message.getMessage("SAAJ_E_ATTACH_CANNOT_GETCONTENT"), ioe);
    }
  } // getContent()

  // Get the DataHandler object of the AttachmentPart
  public DataHandler getDataHandler()
    throws SOAPException
  {
    if (null == dataHandler)
      throw new SOAPException(Message.getMessage("SAAJ_E_ATTACH_NO_CONTENT"));
    return dataHandler;
  } // getDataHandler()

  public Iterator getMatchingMimeHeaders(String[] names)
  {
    return headers.getMatchingHeaders(names);
  } // getMatchingMimeHeaders()

  public String[] getMimeHeader(String name)
  {
    return headers.getHeader(name);
  }

  // Build a MIME body part from the content and headers of this attachment
  MimeBodyPart getMimePart()
    throws SOAPException
  {
    MimeBodyPart mbp = new MimeBodyPart();
    try
    {
      mbp.setDataHandler(dataHandler);
      Utils.copyMimeHeaders(headers, mbp);
      return mbp;
    }
    catch (MessagingException me)
    {
      // The JavaMail failure is rewrapped as a SOAPException and kept as its cause.
      throw new SOAPException(Message.getMessage("SAAJ_E_ATTACH_CANNOT_CONSTRUCT_MIMEBODYPART"), me);
    }
  } // getMimePart()

  public Iterator getNonMatchingMimeHeaders(String[] names)
  {
    return headers.getNonMatchingHeaders(names);
  } // getNonMatchingMimeHeaders()

  // Return the total size on the attachment as bytes
  public int getSize()
    throws SOAPException
  {
    if (null == dataHandler)
      return 0;
    // The size is found by writing the whole content into an in-memory buffer, so the cost grows
    // with the attachment.
    ByteArrayOutputStream bout = new ByteArrayOutputStream();
    try
    {
      dataHandler.writeTo(bout);
    }
    catch (IOException ioe)
    {
      throw new SOAPException("SAAJ_E_IOE", ioe);
    }
    return bout.size();
  } // getSize()

  // Does my internal store have the headers passed?
  boolean hasHeaders(MimeHeaders hdrs)
  {
    // Every header in hdrs must be found, so an empty hdrs matches any attachment. Values compare
    // ignoring case, so a requested value text/XML matches a stored text/xml.
    Iterator iter = hdrs.getAllHeaders();
    while (iter.hasNext())
    {
      MimeHeader hdr = (MimeHeader) iter.next();
      String name = hdr.getName();
      String value = hdr.getValue();
      boolean found = false;

      // See if I can find this header, value pair
      String[] values = headers.getHeader(name);
      // A null result means the name is absent, which leaves found false and fails the whole
      // match.
      if (null != values)
      {
        for (int j=0; j<values.length; j++)
        {
          if (value.equalsIgnoreCase(values[j]))
          {
            found = true;
            break;
          }
        }
      }
      if (!found)
        return false;
    }
    return true;
  } // hasHeaders()

  public void removeAllMimeHeaders()
  {
    headers.removeAllHeaders();
  }

  public void removeMimeHeader(String header)
  {
    headers.removeHeader(header);
  }

  public void setContent(Object object, String contentType)
  {
    // Replacing Content-Type keeps it equal to the type the new handler was built with, and
    // getMimePart carries it over.
    dataHandler = new DataHandler(object, contentType);
    headers.setHeader("Content-Type", contentType);
  }

  public void setDataHandler(DataHandler datahandler)
  {
    if (null == datahandler)
      throw new IllegalArgumentException(Message.getMessage("SAAJ_E_ATTACH_NULL_DH"));
    dataHandler = datahandler;
    // The header takes the handler's own content type and overwrites any earlier value.
    headers.setHeader("Content-Type", datahandler.getContentType());
  }

  public void setMimeHeader(String name, String value)
  {
    headers.setHeader(name, value);
  }
} // AttachmentPartImpl
