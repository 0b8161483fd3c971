package org.beltavex.soap.util;

import java.util.Enumeration;

import javax.mail.Header;
import javax.mail.MessagingException;
import javax.mail.internet.MimeBodyPart;
import javax.xml.soap.AttachmentPart;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPException;

import org.beltavex.soap.util.i18n.Message;

/**
 *
 * <p> MIME处理工具类</p>
 * Mime 信息处理工具类提供了处理SOAP消息中有关Mime信息元素的基本功能，如Mime Header信息的取出，复制等
 */
public class MimeUtils {
	public MimeUtils() {
	}

  /**
   * Copies Mime headers from a MIME header bag to another in the
   * context of a SOAP message.
   *
   * @param mbp <tt>MimeBodyPart</tt> containing source MIME headers.
   * @param ap <tt>AttachmentPart</tt> to which headers are to be added.
   */
  public static void copyMimeHeaders( MimeBodyPart mbp, AttachmentPart ap )
    throws SOAPException
  {
    Enumeration e = null;
    try {
      e = mbp.getAllHeaders();
    } catch( MessagingException me ) {
      throw new SOAPException(me);
    }
    // Every header is added, including duplicates, so repeated names are kept in order.
    while ( e.hasMoreElements() ) {
      Header hdr = (Header)e.nextElement();
      ap.addMimeHeader(hdr.getName(),hdr.getValue());
    }
  }

  /**
   * Retrieves (first instance) of a specified Mime header.
   *
   * @param headers Mime headers.
   * @param header name of header.
   * @return first instance of the header.
   */
  public static String getFirstMimeHeader( MimeHeaders headers, String header )
  {
    // Null arguments are rejected with a localized message rather than giving a null result.
    if (null==headers)
      throw new IllegalArgumentException(
        Message.getMessage("nullArguments01", "getFirstMimeHeader", "headers"));
    if (null==header)
      throw new IllegalArgumentException(
        Message.getMessage("nullArguments01", "getFirstMimeHeader", "header"));

    String s[] = headers.getHeader(header);
    if( s!=null && s.length>0 ) return s[0];
    return null;
  }}
