/*
 * Maps text/xml and application/soap+xml content to javax.xml.transform.Source objects for the
 * activation framework. Reading wraps the DataSource's input stream in a StreamSource without
 * consuming it, so the bytes are read only when the Source is later processed. Writing first
 * checks that the object is a Source and that the MIME type is one of the two XML types. It then
 * runs the Source through the Transformer from Utils.getTransformer into the output stream, and
 * transformer failures come back as IOException.
 */
package org.beltavex.soap.message.dch;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.io.OutputStream;

import javax.activation.ActivationDataFlavor;
import javax.activation.DataContentHandler;
import javax.activation.DataSource;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.beltavex.soap.message.Utils;
import org.beltavex.soap.util.i18n.Message;

public class XmlDCH implements DataContentHandler
{
    /**
     * Holds the Source class; the initializer of XML_SOURCE fills it during class load, while it
     * is still null.
     */
    static Class sourceClass;

    private final static Class XML_SOURCE =
        sourceClass == null ?
            sourceClass = loadClass("javax.xml.transform.Source") : sourceClass;

    /**
     * Both flavors carry the Source class; getTransferData accepts either one and returns the same
     * StreamSource result for both.
     */
    private final static DataFlavor[] DATA_FLAVORS =
        new DataFlavor[]
        {
            new ActivationDataFlavor(XML_SOURCE, "text/xml", "XML Text"),
            new ActivationDataFlavor(XML_SOURCE, "application/soap+xml", "XML Text")
        };

    public final Object getContent(DataSource ds) throws IOException
    {
        // no buffering
        return new StreamSource(ds.getInputStream());
    }

    public final Object getTransferData(DataFlavor df, DataSource ds)
        throws IOException, UnsupportedFlavorException
    {
        if (!DATA_FLAVORS[0].equals(df) &&
            !DATA_FLAVORS[1].equals(df))
                throw new UnsupportedFlavorException(df);
        return getContent(ds);
    }

    public final DataFlavor[] getTransferDataFlavors()
    {
        // Returns the class's own static array rather than a copy.
        return DATA_FLAVORS;
    }

    public final void writeTo(Object obj, String mimeType, OutputStream os) throws IOException
    {
        if (!(obj instanceof Source))
        {
            throw new IllegalArgumentException(
                Message.getMessage("SAAJ_E_DCH_UNEXPECTED_OBJ", obj.getClass().getName(),
                                   XML_SOURCE.getName()));
        }

        // The prefix checks let parameters follow the type, so "application/soap+xml;
        // charset=utf-8" is accepted.
        if (!(mimeType.startsWith("text/xml") ||
              mimeType.startsWith("application/soap+xml")))
                throw new IllegalArgumentException(
                    Message.getMessage("SAAJ_E_DCH_UNEXPECTED_MTYPE", mimeType, "text/xml",
                                       "application/soap+xml"));

        try
        {
            Transformer transformer = Utils.getTransformer();
            StreamResult result = new StreamResult(os);
            transformer.transform((Source)obj, result);
        }
        catch (TransformerConfigurationException tce)
        {
            // This catch must stay before the TransformerException one, because
            // TransformerConfigurationException is its subclass; the localized prefix is joined to
            // the cause's message.
            throw new IOException(Message.getMessage("SAAJ_E_TRANS_CONFIG") + tce.getMessage());
        }
        catch (TransformerException te)
        {
            throw new IOException(Message.getMessage("SAAJ_E_TRANSFORM") + te.getMessage());
        }
    }

    /**
     * As in PlainTextDCH, a missing class becomes an unchecked NoClassDefFoundError during class
     * initialization.
     */
    static Class loadClass(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
