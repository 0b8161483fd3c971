/*
 * Supplies SAAJ with this package's SOAPConnection; each createConnection call returns a new
 * ConnectionImpl.
 */
package org.beltavex.soap.message.transport;

import javax.xml.soap.SOAPConnection;
import javax.xml.soap.SOAPConnectionFactory;
import javax.xml.soap.SOAPException;

public class ConnectionFactoryImpl extends SOAPConnectionFactory
{
    public SOAPConnection createConnection() throws SOAPException
    {
        return new ConnectionImpl();
    }
}
