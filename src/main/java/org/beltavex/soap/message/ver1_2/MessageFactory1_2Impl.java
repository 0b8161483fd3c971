/*
 * Creates each message as a MessageImpl tagged with the soap-version property 1.2, which is the
 * only difference from the 1.1 factory.
 */
package org.beltavex.soap.message.ver1_2;

import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import org.beltavex.soap.message.MessageFactoryImpl;
import org.beltavex.soap.message.MessageImpl;

public class MessageFactory1_2Impl extends MessageFactoryImpl
{
  public SOAPMessage createMessage() throws SOAPException
  {
    MessageImpl msg = new MessageImpl();
    msg.setProperty("org.beltavex.soap.soap-version", "1.2");
    return msg;
  }

}
