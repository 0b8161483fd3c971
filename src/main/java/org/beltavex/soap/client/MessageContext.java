package org.beltavex.soap.client;

import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

import javax.xml.rpc.encoding.TypeMapping;
import javax.xml.rpc.handler.soap.SOAPMessageContext;
import javax.xml.soap.SOAPMessage;

import org.beltavex.soap.util.i18n.Message;

/**
 * The MessageContext is used of the communication of the client's handlers.
 */

public class MessageContext implements SOAPMessageContext
{
    /**
     * The table of the properties of the messagecontext.
     */
    private HashMap mPropertyTable;
    /**
     * The request SOAPMessage.
     */
    private SOAPMessage mRequestMessage = null;
    /**
     * The response SOAPMessage.
     */
    private SOAPMessage mResponseMessage = null;
    /**
     * The bolean to indict the direction of the data in the messagecontext.
     */
    private boolean mResponsing;
    /**
     * The endpoint address.
     */
    private URL mServiceEndpointAdd = null;
    /**
     * The TypeMapping of the Data interchanged in the messagecontext.
     */
    private TypeMapping mTypeMap;

    /**
     * Constructor of the MessageContext.
     */
    protected MessageContext()
    {
        mPropertyTable = null;
        mTypeMap = null;
        mResponsing = false;
    }

    /**
     * Clear all the data of the MessageContext.
     */
    public void clear()
    {
        mRequestMessage = null;
        mResponseMessage = null;
        // Dropping the table rather than emptying it makes getPropertyNames return an empty
        // iterator afterwards.
        mPropertyTable = null;
        mResponsing = false;
        mTypeMap = null;
        mServiceEndpointAdd = null;
    }

    /**
     * Judge a property whether is involved by the name of the property.
     * 
     * @param propName
     *            The name of the property.
     * @return The result of the judgement.
     */
    public final boolean containsProperty(String propName)
    {
        // Because setProperty rejects null values, a null lookup means the property is absent.
        return (getProperty(propName) != null);
    }

    /**
     * Get the SOAPmessage from the MessageContext.
     */
    public final SOAPMessage getMessage()
    {
        // The direction flag selects which message is read, so handlers see the request until
        // setResponsing(true) is called.
        return mResponsing ? mResponseMessage : mRequestMessage;
    }

    /**
     * Get the corresponding property to the property name.
     * 
     * @param name
     *            The name of the corresponding property.
     * @return The corresponding property.
     */
    public final Object getProperty(String name)
    {
        if ((null != name) && (null != mPropertyTable))
        {
            return mPropertyTable.get(name);
        }
        return null;
    }

    /**
     * Get the names of the properties of the MessageContext.
     */
    public final Iterator getPropertyNames()
    {
        // Returns an empty iterator when no property has ever been set or after clear.
        return (mPropertyTable == null) ? Collections.EMPTY_LIST.iterator() : mPropertyTable.keySet().iterator();
    }

    /**
     * Get the requested SOAPMessage from the MessageContext.
     */
    public final SOAPMessage getRequestMessage()
    {
        return mRequestMessage;
    }

    /**
     * Get the response SOAPMessage from the MessageContext.
     */
    public final SOAPMessage getResponseMessage()
    {
        return mResponseMessage;
    }

    /**
     * Getting the roles played by a SOAP node is not supported.
     */
    public final String[] getRoles()
    {
        throw new UnsupportedOperationException(Message.getMessage("ERR_SF_MethodNotSupported"));
    }

    /**
     * Get the service address.
     * 
     * @return The address of the requested service.
     */
    public final URL getServiceAdd()
    {
        return mServiceEndpointAdd;
    }

    /**
     * Get the TypeMapping of the MessageContext.
     */
    public final TypeMapping getTypeMapping()
    {
        return mTypeMap;
    }

    /**
     * Judge the direction of the communication.
     * 
     * @return The direction, true means from endpoint to client, false from
     *         client to endpoint.
     */
    public final boolean isResponsing()
    {
        return mResponsing;
    }

    /**
     * Remove a particular property in the set of properties of the
     * MessageContext.
     * 
     * @param propName
     *            The name of the property to be removed.
     */
    public final void removeProperty(String propName)
    {
        // Checking through getProperty first avoids touching the table while it is still null.
        if (null != getProperty(propName))
        {
            mPropertyTable.remove(propName);
        }
    }

    /**
     * Set the SOAPMessage to the MessageContext.
     * 
     * @param message
     *            The SOAP message to set into the MessageContext.
     */
    public final void setMessage(SOAPMessage message)
    {
        // Writes to the request or response slot depending on the current direction, matching
        // getMessage.
        if (mResponsing)
        {
            mResponseMessage = message;
        }
        else
        {
            mRequestMessage = message;
        }
    }

    /**
     * Set the property to the MessageContext.
     * 
     * @param name
     *            The name of the property.
     * @param value
     *            The value of the property.
     */
    public final void setProperty(String name, Object value)
    {
        if ((null != name) && (null != value))
        {
            // The table is created lazily on the first set and dropped again by clear.
            if (null == mPropertyTable)
            {
                mPropertyTable = new HashMap(10);
            }

            mPropertyTable.put(name, value);
        }
        else
        {
            // Both name and value must be non-null; a null value cannot be used to remove a
            // property.
            throw new IllegalArgumentException(Message.getMessage("ERR_ClientProxy_invalidProp"));
        }
    }

    /**
     * Set the requested SOAPMessage into into the MessageContext.
     * 
     * @param reqMsg
     *            The SOAPMessage to be set into the MessageContext.
     */
    public final void setRequestMessage(SOAPMessage reqMsg)
    {
        mRequestMessage = reqMsg;
    }

    /**
     * Set the response SOAPMessage into into the MessageContext.
     * 
     * @param respMsg
     *            The SOAPMessage to be set into the MessageContext.
     */
    public final void setResponseMessage(SOAPMessage respMsg)
    {
        mResponseMessage = respMsg;
    }

    /**
     * Set the status of the communication.
     * 
     * @param value
     *            The status, true means from endpoint to client, false from
     *            client to endpoint.
     */
    public final void setResponsing(boolean value)
    {
        mResponsing = value;
    }

    /**
     * Set the service address.
     * 
     * @param value
     *            The address of the requested service.
     */
    public final void setServiceAdd(URL value)
    {
        mServiceEndpointAdd = value;
    }

    /**
     * Set the TypeMapping of the data interchanged by the MessageContext.
     * 
     * @param value
     *            The TypeMapping of the data interchanged.
     */
    public final void setTypeMapping(TypeMapping value)
    {
        mTypeMap = value;
    }

}
