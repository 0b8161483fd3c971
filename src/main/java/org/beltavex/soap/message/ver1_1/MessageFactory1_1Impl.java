/*
 * Creates each message as a plain MessageImpl with no version property, whereas the 1.2 factory
 * sets one.
 */
package org.beltavex.soap.message.ver1_1;

import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import org.beltavex.soap.message.MessageFactoryImpl;
import org.beltavex.soap.message.MessageImpl;

public class MessageFactory1_1Impl extends MessageFactoryImpl
{
  public SOAPMessage createMessage() throws SOAPException
  {
    return new MessageImpl();
  }

}
