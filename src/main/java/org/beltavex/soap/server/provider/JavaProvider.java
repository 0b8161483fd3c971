/*
 * Runs service operations by reflection on a service class loaded in init, in either document or
 * rpc form. init must run first, because both process methods and getServiceClassName read
 * mServiceClass. The document path gathers the request body's child SOAPElements, and the
 * attachments when the method takes them. It calls the matching method on a fresh instance and
 * copies the returned elements and attachments into a new UTF-8 response. The rpc path leaves
 * argument and result conversion to TypeMappingHandler and calls the single instance built in
 * init.
 */
package org.beltavex.soap.server.provider;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.activation.DataHandler;
import javax.xml.soap.AttachmentPart;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;
import javax.xml.soap.SOAPPart;

import org.beltavex.soap.server.MessageContext;
import org.beltavex.soap.util.SOAPUtils;
import org.beltavex.soap.util.i18n.Message;

public class JavaProvider
    extends Provider
{
    /**
     * Array classes are cached here and filled lazily by the conditional expressions below on
     * first need; they stay null until then.
     */
    static Class dataHandlerArrayClass;
    static Class soapElementArrayClass;

    /**
     * The shared factory from SOAPUtils builds every response message.
     */
    private MessageFactory mMessageFactory = null;

    /**
     * This stays null until init succeeds.
     */
    private Class mServiceClass = null;
    /**
     * The one instance created in init serves rpc calls, while document calls create their own
     * instance per request.
     */
    private Object mServiceObject = null;

    public JavaProvider()
    {
        mMessageFactory = SOAPUtils.MESSAGEFACTORY_INSTANCE;
    }

    /**
     * Turns the checked ClassNotFoundException into an unchecked error so the lookup can sit
     * inside the caching expressions.
     */
    static Class classForName(String className)
    {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    public void doDocumentProcess(MessageContext msgContext)
        throws ProviderException, ServiceImplementationException
    {
        try {
            // The WSDL operation name selects the service method; getDocumentMethod throws
            // ProviderException when no method has an accepted signature.
            String methodName = msgContext.getBindingOperation().getName();
            Method method = getDocumentMethod(mServiceClass, methodName);
            SOAPMessage requestMessage = msgContext.getRequestMessage();
            SOAPBody requestBody = requestMessage.getSOAPBody();
            List requestElements = new ArrayList(1);
            // Only SOAPElement children are kept, so a body holding whitespace text around two
            // elements yields an array of length 2.
            for (Iterator iterator = requestBody.getChildElements(); iterator.hasNext();) {
                Object subElement = iterator.next();
                if (subElement instanceof SOAPElement) {
                    requestElements.add((SOAPElement)subElement);
                }
            }
            Class[] javaTypes = method.getParameterTypes();
            Object[] parameters = null;
            // The attachment form is picked by its first parameter alone; getDocumentMethod has
            // already required the second to be SOAPElement[].
            if (javaTypes.length == 2 && 
                    javaTypes[0] == (dataHandlerArrayClass != null ? dataHandlerArrayClass :
                                     (dataHandlerArrayClass = classForName("[Ljavax.activation.DataHandler;")))
                    ) {
                parameters = new Object[2];
                // Holds at most ten request attachments; later ones are dropped.
                DataHandler[] dataHandlers = new DataHandler[10];
                // Unused slots stay null, and the response loop below stops at the first null
                // slot.
                Arrays.fill(dataHandlers, null);
                Iterator attachmentsIterator = requestMessage.getAttachments();
                int j = 0;
                while (attachmentsIterator.hasNext() && j < dataHandlers.length) {
                    AttachmentPart attachment = (AttachmentPart)attachmentsIterator.next();
                    try {
                        dataHandlers[j++] = attachment.getDataHandler();
                    }
                    catch (SOAPException ex) {
                        // Failing to read any attachment aborts the whole request.
                        throw new ProviderException(Message.getMessage("javaSOAPException", ex.getMessage()), ex);
                    }
                }
                // This array is the same object checked after the call, so entries the service
                // method writes into it are sent back as response attachments.
                parameters[0] = dataHandlers;
                parameters[1] = requestElements.toArray(new SOAPElement[requestElements.size()]);
            }
            else {
                parameters = new Object[] {
                    requestElements.toArray(new SOAPElement[requestElements.size()])
                };
            }
            SOAPElement[] returnElements = null;
            try {
                // A public no-argument constructor is needed for every document request. Any
                // failure here is wrapped with the outer exception's message; unlike doRPCProcess,
                // an InvocationTargetException is not unwrapped.
                Object serviceObject = mServiceClass.newInstance();
                returnElements = (SOAPElement[]) method.invoke(serviceObject, parameters);
            }
            catch (Exception ex) {
                throw new ServiceImplementationException(Message.getMessage(
                        "serviceClassInvokeException", ex.getMessage()), ex);
            }
            SOAPMessage responseMessage = mMessageFactory.createMessage();
            responseMessage.setProperty(SOAPMessage.CHARACTER_SET_ENCODING, "UTF-8");
            responseMessage.setProperty(SOAPMessage.WRITE_XML_DECLARATION, "true");
            SOAPBody body = responseMessage.getSOAPBody();
            // Returned elements are appended in array order as direct body children.
            for (int i = 0; i < returnElements.length; i++) {
                body.addChildElement(returnElements[i]);
            }
            // The runtime class of the first argument tells the two call forms apart: in the
            // one-parameter form it is SOAPElement[], so attachments are added only in the
            // DataHandler form.
            if (parameters[0].getClass() == (
                dataHandlerArrayClass != null ? dataHandlerArrayClass :
                         (dataHandlerArrayClass = classForName("[Ljavax.activation.DataHandler;"))
                )
            ) {
                DataHandler[] dataHandlers = (DataHandler[])parameters[0];
                int n = dataHandlers.length;
                // Copying stops at the first null slot. With three request attachments, slots 0 to
                // 2 are copied and the loop ends at index 3.
                for (int i = 0; i < n && null != dataHandlers[i]; i++) {
                    AttachmentPart attachment = responseMessage.createAttachmentPart(
                            dataHandlers[i]);
                    responseMessage.addAttachmentPart(attachment);
                }
            }
            // Applies the added attachments and properties to the message before it is handed to
            // the context.
            responseMessage.saveChanges();
            msgContext.setResponseMessage(responseMessage);
        }
        catch (SOAPException ex) {
            // SOAPExceptions from reading the request or building the response surface as
            // ProviderException.
            throw new ProviderException(Message.getMessage(
                    "javaSOAPException", ex.getMessage()), ex);
        }
    }

    public void doRPCProcess(MessageContext msgContext)
        throws ProviderException, ServiceImplementationException
    {
        try {
            // The handler is bound to this request and the service class; it supplies the
            // arguments, and here the method is fetched after deserialize.
            TypeMappingHandler typeMappingHandler = new TypeMappingHandler(msgContext, mServiceClass);
            Object[] parameters = typeMappingHandler.deserialize();
            Object returnObject = null;
            Class returnType = null;
            try {
                Method method = typeMappingHandler.getMethod();
                returnObject = method.invoke(mServiceObject, parameters);
                returnType = method.getReturnType();
            }
            catch (InvocationTargetException ex) {
                // The service's own exception is unwrapped so its message and cause reach the
                // caller.
                Throwable innerEx = ex.getTargetException();
                throw new ServiceImplementationException(Message.getMessage(
                        "serviceClassInvokeException", innerEx.getMessage()), innerEx);
            }
            catch (Exception ex) {
                throw new ServiceImplementationException(Message.getMessage(
                        "serviceClassInvokeException", ex.getMessage()), ex);
            }
            SOAPMessage responseMessage = mMessageFactory.createMessage();
            responseMessage.setProperty(SOAPMessage.CHARACTER_SET_ENCODING, "UTF-8");
            responseMessage.setProperty(SOAPMessage.WRITE_XML_DECLARATION, "true");
            SOAPPart soapPart = responseMessage.getSOAPPart();
            SOAPEnvelope envelope = soapPart.getEnvelope();
            // The prefixes are declared on the envelope before serialize writes the body, so
            // content added later can refer to them.
            envelope.addNamespaceDeclaration("xsi", "http://www.w3.org/2001/XMLSchema-instance");
            envelope.addNamespaceDeclaration("xsd", "http://www.w3.org/2001/XMLSchema");
            envelope.addNamespaceDeclaration("soapenc", "http://schemas.xmlsoap.org/soap/encoding/");
            typeMappingHandler.serialize(returnObject, returnType, parameters, responseMessage);
            msgContext.setResponseMessage(responseMessage);
            // The response body is printed to standard error on every rpc call.
            System.err.println(msgContext.getResponseMessage().getSOAPBody().toString());
        }
        catch (SOAPException ex) {
            throw new ProviderException(Message.getMessage(
                    "javaSOAPException", ex.getMessage()), ex);
        }
    }

    // For document style
    public static Method getDocumentMethod(Class aClass, String methodName)
    throws ProviderException
    {
        // getMethods lists public methods, inherited ones included, and the first name match with
        // an accepted signature is returned. Return types must be exactly SOAPElement[].
        Method[] methods = aClass.getMethods();
        for (int i = 0; i < methods.length; i++) {
            if (methodName.equals(methods[i].getName())) {
                Class[] parameterTypes = methods[i].getParameterTypes();
                // The plain form takes SOAPElement[] and returns SOAPElement[].
                if (1 == parameterTypes.length) {
                    if (parameterTypes[0] == (
                        soapElementArrayClass != null ? soapElementArrayClass :
                                 (soapElementArrayClass = classForName("[Ljavax.xml.soap.SOAPElement;"))
                        )
                    ) {
                        if (methods[i].getReturnType() == (
                            soapElementArrayClass != null ? soapElementArrayClass :
                                     (soapElementArrayClass = classForName("[Ljavax.xml.soap.SOAPElement;"))
                            )
                        ) {
                            return methods[i];
                        }
                    }
                }
                else if ((2 == parameterTypes.length) &&
                         ( parameterTypes[0] == (
                    dataHandlerArrayClass != null ? dataHandlerArrayClass :
                             (dataHandlerArrayClass = classForName("[Ljavax.activation.DataHandler;"))
                    )
                ) && parameterTypes[1] == (
                    soapElementArrayClass != null ? soapElementArrayClass :
                             (soapElementArrayClass = classForName("[Ljavax.xml.soap.SOAPElement;"))
                    )
                ) {
                    if (methods[i].getReturnType() == (
                        soapElementArrayClass != null ? soapElementArrayClass :
                                 (soapElementArrayClass = classForName("[Ljavax.xml.soap.SOAPElement;"))
                        )
                    ) {
                        return methods[i];
                    }
                }
            }
        }
        // Reached when no public method has this name with either signature, including when the
        // name exists only with other parameters.
        throw new ProviderException(Message.getMessage("noServiceMethod", methodName));
    }

    public String getServiceClassName()
    {
        // Requires init to have loaded the class.
        return mServiceClass.getName();
    }

    public void init(org.beltavex.soap.wsdd.Provider wsddProvider)
        throws ProviderException
    {
        // This default keeps the not-found message argument defined if the parameter lookup fails
        // first.
        String serviceClassName = "";
        try {
            serviceClassName = wsddProvider.getParameter("ClassName").getValue();
            // The thread's context loader is used, so the service class must be visible to it.
            ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
            mServiceClass = classLoader.loadClass(serviceClassName);
            // This instance is created once and reused by every rpc call; the class needs a public
            // no-argument constructor.
            mServiceObject = mServiceClass.newInstance();
            // Invoke the init method if the service class has the method
            Method initMethod = null;
            try {
                // getMethod throws NoSuchMethodException rather than returning null when no public
                // no-argument init exists, and the catch below ignores that case. Exceptions
                // thrown by init itself reach the outer handler.
                initMethod = mServiceClass.getMethod("init");
                if (null != initMethod) {
                    initMethod.invoke(mServiceObject);
                }
            }
            catch (NoSuchMethodException ex) {
                // do nothing
            }
        }
        catch (ClassNotFoundException ex) {
            // Only the class name is reported here; the original exception is not attached.
            throw new ProviderException(Message.getMessage("serviceClassNotFound", serviceClassName));
        }
        catch (Exception ex) {
            // Any other failure, including a failing init method, is printed and then wrapped with
            // its message and cause.
            ex.printStackTrace();
            throw new ProviderException(Message.getMessage("serviceClassInvokeException", ex.getMessage()), ex);
        }
    }
}
