/*
 * Turns a thrown exception into a SOAP 1.1 fault response and stores it on the message context.
 * process builds a new message from the shared factory and sets its encoding and XML declaration.
 * It then fills the body's fault through one of two helpers, saves the message, prints it, hands
 * it to the context and logs the exception. The helpers read the envelope field that process has
 * just set, so they only work when called from inside process. Each fault detail lists the
 * exception chain, one entry per link.
 */
package org.beltavex.soap.server.exception;

import java.io.IOException;

import javax.xml.soap.Detail;
import javax.xml.soap.DetailEntry;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.Name;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFault;
import javax.xml.soap.SOAPMessage;
import javax.xml.soap.SOAPPart;

import org.beltavex.soap.server.MessageContext;
import org.beltavex.soap.util.SOAPUtils;
import org.beltavex.soap.util.logging.Log;
import org.beltavex.soap.util.logging.LogFactory;

/**
 * Handles an exception by building and storing a SOAP 1.1 fault; the message parts are held in
 * fields so the fault helpers can reach the envelope.
 */
public class DefaultExceptionHandler implements ExceptionHandler {
  public final static String NAME_SPACE_URI = "http://act.buaa.edu.cn/";

  public final static String NAME_PREFIX = "m";

  public final static String CODE_11_VERSIONMISMATCH = "VersionMismatch";

  public final static String CODE_11_MUSTUNDERSTAND = "MustUnderstand";

  public final static String CODE_11_CLIENT = "Client";

  public final static String CODE_11_SERVER = "Server";

  private static Log log = LogFactory.getLog(DefaultExceptionHandler.class
      .getName());

  private MessageFactory messageFactory;

  private SOAPMessage message;

  private SOAPPart soapPart;

  private SOAPEnvelope envelope;

  private SOAPBody body;

  public void process(Throwable ex, MessageContext msgContext) {
    try {
      // A null exception or context returns at once, with no response set and nothing logged.
      if (null == ex || null == msgContext) {
        return;
      }
      this.messageFactory = SOAPUtils.MESSAGEFACTORY_INSTANCE;
      this.message = messageFactory.createMessage();
      this.message.setProperty(SOAPMessage.CHARACTER_SET_ENCODING, "gb2312");
      this.message.setProperty(SOAPMessage.WRITE_XML_DECLARATION, "true");
      this.soapPart = message.getSOAPPart();
      this.envelope = soapPart.getEnvelope();
      this.body = envelope.getBody();
      SOAPFault fault = null;
      // Reuses a fault already present in the body, so the body never holds two faults.
      if (null != this.body.getFault()) {
        fault = this.body.getFault();
      } else {
        fault = this.body.addFault();
      }
      // SOAPFaultException is tested first because it is also an Exception through
      // ServerInternalException. An Error that is not an Exception matches neither branch, so the
      // fault keeps no code or string.
      if (ex instanceof SOAPFaultException) {
        setSOAPFault_11((SOAPFaultException) ex, fault);
      } else if (ex instanceof Exception) {
        setSOAPFault_11_1((Throwable) ex, fault);
      }
      // Applies the pending changes and properties before the message is written out and handed
      // on.
      this.message.saveChanges();
      try {
        // Write failures are swallowed so the response is still set on the context below.
        message.writeTo(System.out);
      } catch (IOException ex2) {
      } catch (SOAPException ex2) {
      }
      msgContext.setResponseMessage(message);
      recordLog(ex);
    } catch (SOAPException ex1) {
      recordLog(ex);
      recordLog(ex1);
    }
  }

  private void recordLog(Throwable ex) {
    log.error(ex.getMessage(), ex);
  }

  private void setSOAPFault_11(SOAPFaultException ex, SOAPFault fault)
      throws SOAPException {
    if (null == ex) {
      return;
    }
    String faultCode = ex.getCode();
    // Any code outside the four SOAP 1.1 values falls back to Server; for example, a code of
    // "Timeout" is sent as Server.
    if (!faultCode.equals(CODE_11_SERVER)
        && !faultCode.equals(CODE_11_CLIENT)
        && !faultCode.equals(CODE_11_MUSTUNDERSTAND)
        && !faultCode.equals(CODE_11_VERSIONMISMATCH)) {
      faultCode = CODE_11_SERVER;
    }
    // Qualifies the code with the envelope's own prefix; if that prefix is "env", a Client code
    // becomes "env:Client".
    fault.setFaultCode(new StringBuffer().append(
        envelope.getElementName().getPrefix()).append(":").append(faultCode)
        .toString());
    fault
        .setFaultString(null == ex.getMessage() ? "Unknown Error" : ex.getMessage());
    Detail detail = fault.addDetail();
    // Binds prefix "m" on the detail so that every Exception entry below is qualified with it.
    detail.addNamespaceDeclaration(NAME_PREFIX, NAME_SPACE_URI);
    int i = 1;
    // 异常链
    Throwable underlyingException = ex;
    // Walks the chain, numbering entries from 1. A SOAPFaultException caused by a
    // ServerInternalException caused by an IOException gives three entries: ExpNo 1, 2 and 3. The
    // IOException's own cause is not followed.
    while (null != underlyingException) {
      Name name = envelope.createName("Exception", NAME_PREFIX, NAME_SPACE_URI);
      DetailEntry detailEntry = detail.addDetailEntry(name);
      detailEntry.addAttribute(envelope.createName("ExpNo"), Integer
          .toString(i));
      detailEntry.addAttribute(envelope.createName("ExpName"),
          underlyingException.getClass().getName());
      detailEntry.addAttribute(envelope.createName("Message"),
          null == underlyingException.getMessage() ? "Unknown Error"
              : underlyingException.getMessage());
      // Only ServerInternalException carries the cause forward here, through its own getCause; any
      // other type ends the chain.
      underlyingException = underlyingException instanceof ServerInternalException ? ((ServerInternalException) underlyingException)
          .getCause()
          : null;
      i++;
    }
  }

  private void setSOAPFault_12(Throwable ex, SOAPFault fault) {
    return;
  }

  private void setSOAPFault_11_1(Throwable ex, SOAPFault fault)
      throws SOAPException {
    if (null == ex) {
      return;
    }
    // Non-SOAPFault exceptions always get the Server code, whatever their type.
    fault.setFaultCode(new StringBuffer().append(
        envelope.getElementName().getPrefix()).append(":").append(
        CODE_11_SERVER).toString());
    fault
        .setFaultString(null == ex.getMessage() ? "Unknown Error" : ex.getMessage());
    Detail detail = fault.addDetail();
    detail.addNamespaceDeclaration(NAME_PREFIX, NAME_SPACE_URI);
    int i = 1;
    // exception chain
    Throwable underlyingException = ex;
    while (null != underlyingException) {
      Name name = envelope.createName("Exception", NAME_PREFIX, NAME_SPACE_URI);
      DetailEntry detailEntry = detail.addDetailEntry(name);
      detailEntry.addAttribute(envelope.createName("ExpNo"), Integer
          .toString(i));
      detailEntry.addAttribute(envelope.createName("ExpName"),
          underlyingException.getClass().getName());
      detailEntry.addAttribute(envelope.createName("Message"),
          null == underlyingException.getMessage() ? "Unknown Error"
              : underlyingException.getMessage());
      underlyingException = underlyingException instanceof ServerInternalException ? ((ServerInternalException) underlyingException)
          .getCause()
          : null;
      i++;
    }
  }
}
