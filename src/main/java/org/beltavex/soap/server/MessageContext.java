/*
 * Carries the state of one SOAP exchange: request and response messages, request MIME headers,
 * transport protocol and user, the caller's Subject, the WSDL binding operation and free-form
 * named properties. The service-level getters read the attached WebServiceObject and return null
 * when none is set. clear() nulls every field, returning the instance to the state the no-argument
 * constructor leaves.
 */
package org.beltavex.soap.server;

import java.util.HashMap;

import javax.security.auth.Subject;
import javax.wsdl.BindingOperation;
import javax.wsdl.Definition;
import javax.xml.rpc.encoding.TypeMappingRegistry;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPMessage;

import org.beltavex.soap.util.i18n.Message;

public class MessageContext {

    private BindingOperation mBindingOperation = null;

    /**
     * Created on the first setProperty call; stays null until then, and getProperty copes with
     * that.
     */
    private HashMap mPropertyTable = null;

    private SOAPMessage mRequestMessage = null;

    private SOAPMessage mResponseMessage = null;

    private String mTransportProtocol = null;

    private String mTransportUserName = null;

    private Subject mUserSubject = null;

	private MimeHeaders requestMimeHeaders = null;

    /**
     * Source for the type mapping registry, WSDL definition, service name and working path; set by
     * the constructor or setWebServiceObject.
     */
    private WebServiceObject wso = null;

    public MessageContext(WebServiceObject newWSO) {
        this.wso = newWSO;
    }

    /**
     * Leaves wso null, so the four service-level getters return null until setWebServiceObject is
     * called.
     */
    public MessageContext() {
    }

    public void clear() {
        mTransportProtocol = null;
        mBindingOperation = null;
        mRequestMessage = null;
        mResponseMessage = null;
        mTransportUserName = null;
        mUserSubject = null;
        // The entries are emptied and the map dropped, so the next setProperty allocates a fresh
        // map.
        if (null != mPropertyTable) {
            mPropertyTable.clear();
        }
        mPropertyTable = null;
        requestMimeHeaders = null;
        wso = null;
    }

    public BindingOperation getBindingOperation() {
        return mBindingOperation;
    }

    /**
     * @return the requestMimeHeaders
     */
    public MimeHeaders getMimeHeaders() {
        return requestMimeHeaders;
    }

    /**
     * A null name or a missing map yields null, the same as an absent key; getProperty("x") before
     * any setProperty returns null without creating the map.
     */
    public Object getProperty(String name) {
        if (null == name || null == mPropertyTable) {
            return null;
        } else {
            return mPropertyTable.get(name);
        }
    }

    public SOAPMessage getRequestMessage() {
        return mRequestMessage;
    }

    public SOAPMessage getResponseMessage() {
        return mResponseMessage;
    }

    public String getTransportProtocol() {
        return mTransportProtocol;
    }

    public String getTransportUserName() {
        return mTransportUserName;
    }

    /**
     * Delegates to the attached service object, or returns null when none is attached.
     */
    public TypeMappingRegistry getTypeMappingRegistry() {
        if (null != wso) {
            return wso.getTypeMappingRegistry();
        } else {
            return null;
        }
    }

    public Subject getUserSubject() {
        return mUserSubject;
    }

    public Definition getWSDLDefinition() {
        if (null != this.wso) {
            return this.wso.getWSDLDefinition();
        } else {
            return null;
        }
    }

    public String getWebServiceName() {
        if (null != this.wso) {
            return this.wso.getServiceName();
        } else {
            return null;
        }
    }

    public String getWorkingPath() {
        if (null != wso) {
            return wso.getWorkingPath();
        } else {
            return null;
        }
    }

    public void setBindingOperation(BindingOperation newBindingOperation) {
        this.mBindingOperation = newBindingOperation;
    }

    /**
     * @param newRequestMimeHeaders
     *            the requestMimeHeaders to set
     */
    public void setMimeHeaders(MimeHeaders newRequestMimeHeaders) {
        this.requestMimeHeaders = newRequestMimeHeaders;
    }

    public void setProperty(String name, Object value) {
        // Null names and null values are rejected, so a null from getProperty always means the
        // name is absent.
        if (null == name || null == value) {
            throw new java.lang.IllegalArgumentException(Message.getMessage("invalidPropety"));
        } else {
            if (null == mPropertyTable) {
                mPropertyTable = new HashMap();
            }
            // Putting an existing name replaces its previous value.
            mPropertyTable.put(name, value);
        }
    }

    public void setRequestMessage(SOAPMessage reqMsg) {
        mRequestMessage = reqMsg;
    }

    public void setResponseMessage(SOAPMessage respMsg) {
        mResponseMessage = respMsg;
    }

    public void setTransportProtocol(String transportProtocol) {
        mTransportProtocol = transportProtocol;
    }

    public void setTransportUserName(String sUserName) {
        mTransportUserName = sUserName;
    }

    public void setUserSubject(Subject userSubject) {
        mUserSubject = userSubject;
    }

    /**
     * Protected, so only same-package code or subclasses can attach a service after construction.
     */
    protected void setWebServiceObject(WebServiceObject newWSO) {
        this.wso = newWSO;
    }

}
