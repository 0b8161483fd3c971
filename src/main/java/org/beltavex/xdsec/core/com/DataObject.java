package org.beltavex.xdsec.core.com;

import java.io.InputStream;

import org.beltavex.xdsec.util.Constant;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * DataObject
 * 
 * XDSec data object class
 */
public class DataObject {

    /**
     * Only one of the four payload fields is meant to be set at a time. Each constructor sets its
     * own field and nulls the other three, and type records which field to read.
     */
    private byte[] bytes;

    private Node dataNode;

    private InputStream dataStream;

    private NodeList nodeList;

    private String type;

    /**
     * DataObject constructor 1
     * 
     * @param data
     *            DataObject =&gt; NodeList
     */
    public DataObject(final NodeList data) {
        // The setter also stamps type, so a NodeList-built object always reports the nodelist
        // type, even when data is null.
        this.setNodeList(data);
        this.dataStream = null;
        this.dataNode = null;
        this.bytes = null;
    }

    /**
     * DataObject constructor 2
     * 
     * @param data
     *            DataObject =&gt; Node
     */
    public DataObject(final Node data) {
        this.setDataNode(data);
        this.dataStream = null;
        this.nodeList = null;
        this.bytes = null;
    }

    /**
     * DataObject constructor 3
     * 
     * @param data
     *            DataObject =&gt; byte[]
     */
    public DataObject(final byte[] data) {
        this.setBytes(data);
        this.dataStream = null;
        this.dataNode = null;
        this.nodeList = null;
    }

    /**
     * DataObject constructor 4
     * 
     * @param data
     *            DataObject =&gt; InputStream
     */
    public DataObject(final InputStream data) {
        this.setDataStream(data);
        this.dataNode = null;
        this.nodeList = null;
        this.bytes = null;
    }

    /**
     * DataObject constructor 5
     * 
     */
    public DataObject() {
        // With no payload, type stays null. Callers that call getType().equals(...) on such an
        // object get a NullPointerException.
        this.type = null;
        this.dataStream = null;
        this.dataNode = null;
        this.nodeList = null;
        this.bytes = null;
    }

    /**
     * getBytes
     * 
     * get internal bytes value
     * 
     * @return internal bytes value
     */
    public final byte[] getBytes() {
        return this.bytes;
    }

    /**
     * getDataNode
     * 
     * get internal node value
     * 
     * @return internal node value
     */
    public final Node getDataNode() {
        return this.dataNode;
    }

    /**
     * getDataStream
     * 
     * get internal inputstream value
     * 
     * @return internal inputstream value
     */
    public final InputStream getDataStream() {
        return this.dataStream;
    }

    /**
     * getNodeList
     * 
     * get internal Nodelist value
     * 
     * @return internal nodelist value
     */
    public final NodeList getNodeList() {
        return this.nodeList;
    }

    /**
     * getType
     * 
     * get internal type data
     * 
     * @return internal type data
     */
    public final String getType() {
        return this.type;
    }

    /**
     * setBytes
     * 
     * set bytes data into data object
     * 
     * @param data
     *            byte[] data to set
     */
    public final void setBytes(final byte[] data) {
        // The setters do not clear the other payload fields. Calling a second setter changes type
        // but leaves the earlier payload in place, so readers must go by type alone.
        this.bytes = data;
        this.setType(Constant.DAT_TYPE_BYTE);
    }

    /**
     * setDataNode
     * 
     * set node data into data object
     * 
     * @param data
     *            node data to set
     */
    public final void setDataNode(final Node data) {
        this.dataNode = data;
        this.setType(Constant.DAT_TYPE_NODE);
    }

    /**
     * setDataStream
     * 
     * set inputstream data into data object
     * 
     * @param data
     *            inputStream data to set
     */
    public final void setDataStream(final InputStream data) {
        this.dataStream = data;
        this.setType(Constant.DAT_TYPE_STREAM);
    }

    /**
     * setNodeList
     * 
     * set nodelist data into data object
     * 
     * @param data
     *            nodelist data to set
     */
    public final void setNodeList(final NodeList data) {
        this.nodeList = data;
        this.setType(Constant.DAT_TYPE_NODELIST);
    }

    /**
     * setType
     * 
     * set type data into data object
     * 
     * @param type
     *            type data to set
     */
    public final void setType(final String type) {
        // Any string is accepted here. Readers in this package only recognise the four DAT_TYPE
        // constants and treat anything else as unknown.
        this.type = type;
    }
}
