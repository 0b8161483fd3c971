package org.beltavex.soap.server.provider;

import java.util.Iterator;

import javax.wsdl.Binding;
import javax.wsdl.BindingOperation;
import javax.wsdl.Definition;
import javax.wsdl.extensions.soap.SOAPBinding;
import javax.wsdl.extensions.soap.SOAPOperation;

import org.beltavex.soap.server.MessageContext;
import org.beltavex.soap.server.SOAPEngineException;
import org.beltavex.soap.util.i18n.Message;

/**
 * Base class for service providers; process picks the RPC or document path from the WSDL styles.
 */
public abstract class Provider
{
    protected abstract void doDocumentProcess(MessageContext msgContext)
        throws ProviderException, ServiceImplementationException;

    protected abstract void doRPCProcess(MessageContext msgContext)
        throws ProviderException, ServiceImplementationException;

    protected static String getOperationStyle(String soapBindingStyle, BindingOperation bindingOperation)
    {
        // Takes the first extensibility element as the SOAP operation; any other element type
        // there causes a ClassCastException.
        SOAPOperation soapOperation = (SOAPOperation)bindingOperation.getExtensibilityElements().get(0);
        // Operation style takes precedence over binding style, and "document" is the default when
        // neither is given.
        String style = "document";
        if (null != soapOperation.getStyle()) {
            style = soapOperation.getStyle();
        }
        else if (null != soapBindingStyle) {
            style = soapBindingStyle;
        }
        return style;
    }

    protected static String getSOAPBindingStyle(Definition definition) throws SOAPEngineException
    {
        // TODO: Does it ensure the SOAPBinding is the first extensibility element?
        // PENDING!! Assume there's at least one binding declaration.
        Binding binding = (Binding)definition.getBindings().values().iterator().next();
        // With no extensibility elements on the binding, the get(0) cast below cannot proceed, so
        // the call fails early with a WSDL error.
        if (1 > binding.getExtensibilityElements().size()) {
            // The WSDL doesn't have SOAPBinding, throws an exception
            throw new SOAPEngineException(Message.getMessage("wsdlFileException"));
        }
        // Only the first binding in the definition's map is consulted, whichever operation is
        // being called.
        SOAPBinding soapBinding = (SOAPBinding)binding.getExtensibilityElements().get(0);
        return soapBinding.getStyle();
    }

    private static String getSOAPBindingStyle(Definition definition, BindingOperation bindingOperation)
        throws SOAPEngineException
    {
        for (Iterator bindings = definition.getBindings().values().iterator(); bindings.hasNext();) {
            Binding binding = (Binding)bindings.next();
            if (binding.getBindingOperations().contains(bindingOperation)) {
                for (Iterator elements = binding.getExtensibilityElements().iterator(); elements.hasNext();) {
                    Object element = elements.next();
                    if (element instanceof SOAPBinding) {
                        return ((SOAPBinding)element).getStyle();
                    }
                }
            }
        }
        return getSOAPBindingStyle(definition);
    }

    /**
     * This method will be invoked after the provider is created.
     * @param provider Parameter sent from WSDD
     */
    public abstract void init(org.beltavex.soap.wsdd.Provider provider)
    throws ProviderException;

    public void process(MessageContext messageContext)
        throws ProviderException, ServiceImplementationException
    {
        BindingOperation bindingOperation = messageContext.getBindingOperation();
        if (null == bindingOperation) {
            throw new ProviderException(Message.getMessage("noWSDLOperation"));
        }
        // TODO: Does it ensure a BindingOperation entry has a SOAPOperation as the first
        // extensibility element?
        if (1 > bindingOperation.getExtensibilityElements().size()) {
            // The WSDL doesn't have SOAPOperation, throws an exception
            throw new ProviderException(Message.getMessage("wsdlFileException"));
        }
        // Second, to get the correct SOAP binding style and operation style:
        String soapBindingStyle = null;
        try {
            // The binding-level style is needed only as a fallback when the operation declares
            // none of its own.
            soapBindingStyle = getSOAPBindingStyle(messageContext.getWSDLDefinition(), bindingOperation);
        }
        catch (SOAPEngineException ex) {
            throw new ProviderException(Message.getMessage(
                    "javaSOAPException", ex.getMessage()), ex);
        }
        String processStyle = getOperationStyle(soapBindingStyle, bindingOperation);
        // Third, to do the corresponding process.
        if (processStyle.equals("rpc")) {
            doRPCProcess(messageContext);
        }
        else if (processStyle.equals("document")) {
            doDocumentProcess(messageContext);
        }
        else {
            // unsupported operation style
            throw new ProviderException(Message.getMessage("unsupportedProcessType", processStyle));
        }
    }
}
