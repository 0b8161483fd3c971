/*
 * Builds client Service objects for the JAX-RPC factory API. The WSDL variant of createService
 * returns a Service that reads and parses the WSDL as it is constructed; the other returns a
 * Service holding only the name. Each loadService variant throws.
 */
package org.beltavex.soap.client;

import java.net.URL;
import java.util.Properties;

import javax.xml.namespace.QName;
import javax.xml.rpc.ServiceException;

import org.beltavex.soap.util.i18n.Message;

/**
 * Defines a factory API that enables applications to obtain a
 * javax.xml.rpc.Service instance.
 * 
 */

public class ServiceFactory extends javax.xml.rpc.ServiceFactory
{
    /**
     * Creates an instance of Service class.
     */
    public javax.xml.rpc.Service createService(URL wsdlDocumentLocation, QName serviceName) throws ServiceException
    {
        // The Service constructors also check this, but checking here reports the factory's own
        // message key.
        if (null == serviceName)
        {
            throw new ServiceException(Message.getMessage("ERR_SF_NoServiceName"));
        }
        // The WSDL is opened and parsed now, so a null location, unreadable stream or invalid WSDL
        // surfaces here as a ServiceException.
        return new Service(wsdlDocumentLocation, serviceName);
    }

    /**
     * Creates an instance of Service class without a WSDL document.
     */
    public javax.xml.rpc.Service createService(QName serviceName) throws ServiceException
    {
        if (null == serviceName)
        {
            throw new ServiceException(Message.getMessage("ERR_SF_NoServiceName"));
        }
        // With no WSDL there is no binding service, so getPort and getPorts on this Service throw
        // ServiceException, while createCall still works.
        return new Service(serviceName);
    }

    /**
     * Not supported.
     */
    public javax.xml.rpc.Service loadService(URL wsdlDocumentLocation, QName serviceName, Properties properties) throws ServiceException
    {
        // The exception is unchecked, so callers meet it despite the declared ServiceException.
        throw new UnsupportedOperationException(Message.getMessage("ERR_SF_MethodNotSupported"));
    }

    /**
     * Not supported.
     */
    public javax.xml.rpc.Service loadService(URL wsdlDocumentLocation, Class serviceInterface, Properties properties) throws ServiceException
    {
        throw new UnsupportedOperationException(Message.getMessage("ERR_SF_MethodNotSupported"));
    }

    /**
     * Not supported.
     */
    public javax.xml.rpc.Service loadService(Class serviceInterface) throws ServiceException
    {
        throw new UnsupportedOperationException(Message.getMessage("ERR_SF_MethodNotSupported"));
    }
}
