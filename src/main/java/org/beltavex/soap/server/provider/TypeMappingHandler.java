/*
 * Maps one SOAP request onto a public method of a service class and writes that method's result
 * back into the response. deserialize reads the input part types of the bound WSDL operation and
 * picks the first method with the operation's name whose parameters each have a deserializer for
 * the matching XML type in the default type mapping. It then turns the element children of the
 * request's first body element into arguments. serialize later builds the response element, adds
 * the serialized return value and any trailing blocks, and copies a leading DataHandler[] argument
 * back as attachments. getMethod returns null until deserialize has found a method.
 */
package org.beltavex.soap.server.provider;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.activation.DataHandler;
import javax.wsdl.BindingOperation;
import javax.wsdl.Operation;
import javax.wsdl.Part;
import javax.xml.namespace.QName;
import javax.xml.rpc.encoding.Deserializer;
import javax.xml.rpc.encoding.DeserializerFactory;
import javax.xml.rpc.encoding.SerializerFactory;
import javax.xml.rpc.encoding.TypeMapping;
import javax.xml.soap.AttachmentPart;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import org.beltavex.soap.encoding.DeserializationContextImpl;
import org.beltavex.soap.encoding.DeserializerImpl;
import org.beltavex.soap.encoding.SerializationContextImpl;
import org.beltavex.soap.encoding.SerializerImpl;
import org.beltavex.soap.encoding.TypeMappingException;
import org.beltavex.soap.server.MessageContext;
import org.beltavex.soap.util.i18n.Message;

public class TypeMappingHandler {

    private MessageContext mMessageContext = null;
    private Class mServiceClass = null;
    private TypeMapping mTypeMapping = null;
    private Method mMethod = null;
    /**
     * Fixed length of the DataHandler[] built for an attachment parameter; attachments beyond this
     * count are dropped, and unused slots stay null.
     */
    private int mMaxAttachmentCount = 10;
    /**
     * Cached on first use by deserialize or serialize so the array class is looked up by name only
     * once.
     */
    static Class dataHandlerArrayClass;

    private TypeMappingHandler() {
    }

    public TypeMappingHandler(MessageContext msgContext)
            throws ProviderException {

        mMessageContext = msgContext;
        if (null == mMessageContext) {
            throw new ProviderException(Message.getMessage("nullMessageContext"));
        }

        mTypeMapping =
                mMessageContext.getTypeMappingRegistry().getDefaultTypeMapping();
    }

    public TypeMappingHandler(MessageContext msgContext,
                              Class serviceClass)
            throws ProviderException {

        mMessageContext = msgContext;
        if (null == mMessageContext) {
            throw new ProviderException(Message.getMessage("nullMessageContext"));
        }

        mServiceClass = serviceClass;
        if (null == mServiceClass) {
            throw new ProviderException(Message.getMessage("nullServiceClass"));
        }

        mTypeMapping =
                mMessageContext.getTypeMappingRegistry().getDefaultTypeMapping();
    }

    /**
     * Turns the checked ClassNotFoundException into an unchecked error, so the lookup can sit
     * inside the conditional expressions that fill dataHandlerArrayClass.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (java.lang.ClassNotFoundException e) {
            throw new java.lang.NoClassDefFoundError(e.getMessage());
        }
    }

    public Object[] deserialize()

            throws ProviderException {

        BindingOperation bindingOperation =
                mMessageContext.getBindingOperation();
        Operation operation =
                bindingOperation.getOperation();
        String methodName = operation.getName();

        // The types follow the operation's parameter ordering, so index i here, in the
        // deserializer list and in the method's parameter types all refer to the same argument.
        QName[] xmlTypes = getXMLTypes(operation);
        List deserializers = new ArrayList(xmlTypes.length);
        // findMethod searches the class given to the two-argument constructor and fills
        // deserializers with one entry per parameter of the method it returns.
        mMethod = findMethod(mServiceClass, methodName, xmlTypes, mTypeMapping,
                deserializers);
        if (null == mMethod) {
            throw new ProviderException(Message.getMessage("noServiceMethod",
                    methodName));
        }

        try {
            SOAPMessage requestMessage = mMessageContext.getRequestMessage();
            SOAPElement[] paramElements = getParamElements(requestMessage);
            Class[] javaTypes = mMethod.getParameterTypes();
            // The array is sized from the XML types, which equals the method's parameter count
            // because isMatchedMethod rejects any other count.
            Object[] paramObjects = new Object[xmlTypes.length];

            DeserializationContextImpl deserializeContext =
                    new DeserializationContextImpl(
                            mMessageContext.getRequestMessage(),
                            mMessageContext.getTypeMappingRegistry());

            for (int i = 0; i < xmlTypes.length; i++) {
                // A DataHandler[] parameter receives the request attachments and must come first
                if (javaTypes[i] == (dataHandlerArrayClass == null ? (dataHandlerArrayClass = classForName(
                        "[Ljavax.activation.DataHandler;")) : dataHandlerArrayClass)) {
                    // The attachment parameter still matched a deserializer in isMatchedMethod,
                    // but that deserializer is never used. Parameter i always reads the i-th body
                    // child, so the child at the attachment's position is skipped rather than
                    // shifting later arguments.
                    if (0 != i) {
                        throw new ProviderException(Message.getMessage("attachmentParameterException"));
                    }

                    DataHandler[] dataHandlers = new DataHandler[mMaxAttachmentCount];
                    java.util.Arrays.fill(dataHandlers, null);

                    Iterator attachmentsIterator = requestMessage.getAttachments();
                    int j = 0;
                    // With 12 attachments, only the first 10 are stored. With 3, slots 3 to 9 stay
                    // null, and serialize treats the first null as the end of the list.
                    while (attachmentsIterator.hasNext() && j < dataHandlers.length) {
                        AttachmentPart attachment =
                                (AttachmentPart) attachmentsIterator.next();
                        try {
                            dataHandlers[j++] = attachment.getDataHandler();
                        } catch (SOAPException ex) {
                            throw new ProviderException(Message.getMessage(
                                    "javaSOAPException", ex.getMessage()), ex);
                        }
                    }

                    paramObjects[i] = dataHandlers;
                    continue;
                }

                // The cast assumes every factory returned an ACT SAAJ deserializer of this
                // implementation type.
                DeserializerImpl deserializer = (DeserializerImpl) deserializers.get(i);

                paramObjects[i] = deserializer.deserialize(
                        paramElements[i], xmlTypes[i], javaTypes[i],
                        deserializeContext);
            }

            return paramObjects;
        } catch (TypeMappingException ex) {
            throw new ProviderException(Message.getMessage(
                    "actTypeMappingException", ex.getMessage()), ex);
        }
    }

    /**
     * Returns the first candidate, in the order reflection lists public methods, whose name and
     * per-parameter deserializers all match, or null if none does. Overloads sharing the name are
     * tried in turn.
     */
    private static Method findMethod(Class aClass, String methodName,
                                     QName[] xmlTypes, TypeMapping typeMapping, List deserializers) {

        Method[] methods = aClass.getMethods();

        for (int i = 0; i < methods.length; i++) {
            if (methods[i].getName().equals(methodName)) {
                // A rejected candidate may have added deserializers before failing, so the list is
                // cleared first to keep its indexes aligned with the accepted method's parameters.
                deserializers.clear();
                if (isMatchedMethod(methods[i], xmlTypes, typeMapping,
                        deserializers)) {
                    return methods[i];
                }
            }
        }

        return null;

    }

    public Method getMethod() {
        return mMethod;
    }

    /**
     * Treats the first element child of the body as the operation wrapper, skipping non-element
     * nodes. Its element children, in document order, become the argument elements.
     */
    private static SOAPElement[] getParamElements(
            SOAPMessage requestMsg)
            throws ProviderException {
        try {
            SOAPBody body = requestMsg.getSOAPBody();
            SOAPElement opElement = null;

            Iterator elements = body.getChildElements();
            while (elements.hasNext()) {
                Object subElement = elements.next();
                if (subElement instanceof SOAPElement) {
                    opElement = (SOAPElement) subElement;
                    break;
                }
            }
            // A body with no element child cannot name an operation, so it is rejected instead of
            // producing an empty argument list.
            if (null == opElement) {
                throw new ProviderException(Message.getMessage("noSOAPElementInSOAPBody"));
            }

            List paramList = new ArrayList(0);

            elements = opElement.getChildElements();
            while (elements.hasNext()) {
                Object subElement = elements.next();
                if (subElement instanceof SOAPElement) {
                    paramList.add((SOAPElement) subElement);
                }
            }

            return (SOAPElement[]) paramList.toArray(new SOAPElement[paramList.size()]);
        } catch (SOAPException ex) {
            throw new ProviderException(Message.getMessage("javaSOAPException",
                    ex.getMessage()), ex);
        }
    }

    /**
     * Only the local part of the output message's QName is used, so the response element is added
     * without a namespace.
     */
    private static QName getResponseName(Operation operation) {
        return operation.getOutput().getMessage().getQName();
    }

    /**
     * The loop returns on its first pass, so the result is the unqualified name of the first part
     * in the map's iteration order, or null when the output message has no parts.
     */
    private static QName getReturnName(Operation operation) {
        javax.wsdl.Message outputMessage =
                operation.getOutput().getMessage();

        for (Iterator i = outputMessage.getParts().values().iterator(); i.hasNext(); ) {
            return new QName(((Part) i.next()).getName());
        }

        return null;
    }

    /**
     * Same single-pass pattern as getReturnName: the type of the first output part, or null when
     * there is none.
     */
    private static QName getReturnXMLType(Operation operation) {
        javax.wsdl.Message outputMessage =
                operation.getOutput().getMessage();

        for (Iterator i = outputMessage.getParts().values().iterator(); i.hasNext(); ) {
            return ((Part) i.next()).getTypeName();
        }

        return null;
    }

    /**
     * getOrderedParts arranges the input parts by the operation's parameter ordering before each
     * part's type name is collected.
     */
    private static QName[] getXMLTypes(Operation operation) {
        List paramOrdering = operation.getParameterOrdering();
        List inputParts =
                operation.getInput().getMessage().getOrderedParts(paramOrdering);
        List inputTypes = new ArrayList(inputParts.size());

        for (int i = 0; i < inputParts.size(); i++) {
            Part part = (Part) inputParts.get(i);
            inputTypes.add(part.getTypeName());
        }

        return (QName[]) inputTypes.toArray(new QName[inputTypes.size()]);
    }

    /**
     * Needs an equal parameter count, then a factory for each pair of Java class and XML type at
     * the same position. A method with no parameters matches an operation with no input parts and
     * leaves the list empty.
     */
    private static boolean isMatchedMethod(Method method, QName[] xmlTypes,
                                           TypeMapping typeMapping, List deserializers) {

        Class[] paramTypes = method.getParameterTypes();
        if (paramTypes.length != xmlTypes.length) {
            return false;
        }

        for (int i = 0; i < paramTypes.length; i++) {
            DeserializerFactory deserializerFactory =
                    typeMapping.getDeserializer(paramTypes[i], xmlTypes[i]);
            if (null == deserializerFactory) {
                return false;
            }

            Deserializer deserializer =
                    deserializerFactory.getDeserializerAs("ACT SAAJ");
            deserializers.add(deserializer);
        }

        return true;

    }

    /**
     * Needs the context's binding operation and the default type mapping set up by the
     * constructor. parameters should be the arguments deserialize produced, so a leading
     * DataHandler[] can be found.
     */
    public void serialize(Object returnObject, Class returnType,
                          Object[] parameters, SOAPMessage responseMessage)
            throws ProviderException {

        SOAPBody soapBody = null;
        try {
            soapBody = responseMessage.getSOAPBody();
        } catch (SOAPException ex) {
            throw new ProviderException(Message.getMessage("javaSOAPException",
                    ex.getMessage()), ex);
        }

        BindingOperation bindingOperation =
                mMessageContext.getBindingOperation();
        Operation operation =
                bindingOperation.getOperation();
        SOAPElement responseSOAPElement = null;

        try {
            QName responseQName = getResponseName(operation);
            // The wrapper element is added to the body before any check on the return type, so it
            // exists even when there is no value to serialize.
            responseSOAPElement =
                    soapBody.addChildElement(responseQName.getLocalPart());
        } catch (SOAPException ex) {
            throw new ProviderException(Message.getMessage("javaSOAPException",
                    ex.getMessage()), ex);
        }

        QName xmlType = getReturnXMLType(operation);
        // An output message without parts leaves the response element empty. Because this returns
        // early, no attachments are echoed in that case either.
        if (null == xmlType)
            return;

        // The serializer is looked up by the declared return type, not by the runtime class of
        // returnObject.
        SerializerFactory serializerFactory = mTypeMapping.getSerializer(returnType, xmlType);
        if (null == serializerFactory) {
            String methodName = operation.getName();
            throw new ProviderException(Message.getMessage("noServiceMethod",
                    methodName));
        }

        List returnElements = new ArrayList(1);

        try {
            SerializerImpl serializer =
                    (SerializerImpl) serializerFactory.getSerializerAs(
                            "ACT SAAJ");
            // The context is built without a message; serializeTrailingBlocks afterwards yields
            // any extra elements the serializer deferred.
            SerializationContextImpl serializeContext =
                    new SerializationContextImpl(null,
                            mMessageContext.getTypeMappingRegistry());

            QName returnName = getReturnName(operation);
            returnElements.add(serializer.serialize(returnObject, returnName, returnType, xmlType, serializeContext));

            SOAPElement[] serializeTrailingBlocks = serializeContext.serializeTrailingBlocks();
            if (null != serializeTrailingBlocks) {
                // Trailing blocks come after the return element, so the return value stays the
                // wrapper's first child.
                returnElements.addAll(java.util.Arrays.asList(serializeTrailingBlocks));
            }
        } catch (TypeMappingException ex) {
            throw new ProviderException(Message.getMessage(
                    "actTypeMappingException", ex.getMessage()), ex);
        }

        try {
            for (int i = 0; i < returnElements.size(); i++)
                responseSOAPElement.addChildElement((SOAPElement) returnElements.get(i));

            // Attachments passed in as the leading DataHandler[] parameter are echoed back
            if (parameters.length > 0 && null != parameters[0]
                    && parameters[0].getClass() == (dataHandlerArrayClass ==
                    null ? (dataHandlerArrayClass =
                    classForName(
                            "[Ljavax.activation.DataHandler;")) :
                    dataHandlerArrayClass)) {
                DataHandler[] dataHandlers = (DataHandler[]) parameters[0];

                int n = dataHandlers.length;
                // Stops at the first null slot, so for 3 received attachments the array holds
                // entries 0 to 2 and exactly those 3 are echoed.
                for (int i = 0; i < n && null != dataHandlers[i]; i++) {
                    AttachmentPart attachment =
                            responseMessage.createAttachmentPart(dataHandlers[i]);
                    responseMessage.addAttachmentPart(attachment);
                }
                // Called after the attachments are added so that the response message reflects
                // them.
                responseMessage.saveChanges();
            }
        } catch (SOAPException ex) {
            throw new ProviderException(Message.getMessage("javaSOAPException",
                    ex.getMessage()), ex);
        }

    }

}
