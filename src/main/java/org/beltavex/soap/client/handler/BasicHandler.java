/*
 * Provides a base for handlers that keeps the HandlerInfo passed to init and a type string, with a
 * no-op cleanup and no understood headers; subclasses supply handleRequest, handleResponse and
 * handleFault.
 */
package org.beltavex.soap.client.handler;

import javax.xml.namespace.QName;
import javax.xml.rpc.handler.HandlerInfo;

import org.beltavex.soap.client.MessageContext;

public abstract class BasicHandler implements Handler{

    protected HandlerInfo mHi;
    protected String mType;

    public BasicHandler(){
        mHi = null;
        mType = null;
    }

    public void cleanup(){
    }

    /**
     * Returns null, not an empty array, when no headers are understood.
     */
    public QName[] getHeaders(){
        return null;
    }

    public String getType(){
        return mType;
    }

    public abstract boolean handleRequest(MessageContext mc)
        throws Exception;

    public abstract boolean handleResponse(MessageContext mc)
        throws Exception;

    public void init(HandlerInfo hi)throws Exception{
        mHi = hi;
    }

    public void setType(String type){
        mType = type;
    }

}
