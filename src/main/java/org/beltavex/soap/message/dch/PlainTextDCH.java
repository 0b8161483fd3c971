/*
 * Converts between text/plain MIME content and Java strings for the activation framework.
 * getContent decodes a DataSource's bytes into a String, using the charset name that
 * Utils.getCharset derives from the content type. getTransferData returns that same result, but
 * only for the single supported flavor. writeTo checks the object type and the MIME type, then
 * encodes a String back to bytes. The supported flavor is built once, at class load, from the
 * String class.
 */
package org.beltavex.soap.message.dch;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import javax.activation.ActivationDataFlavor;
import javax.activation.DataContentHandler;
import javax.activation.DataSource;

import org.beltavex.soap.message.Utils;
import org.beltavex.soap.util.i18n.Message;

public class PlainTextDCH implements DataContentHandler
{
    /**
     * Holds the String class once loadClass has run; the initializer of JAVA_LANG_STRING fills it
     * during class load, because the field is still null at that point.
     */
    static Class stringClass;

    private final static Class JAVA_LANG_STRING =
        stringClass == null ?
            stringClass = loadClass("java.lang.String") : stringClass;

    /**
     * This is the only flavor offered; getTransferData accepts a DataFlavor only when it equals
     * this one.
     */
    private final static ActivationDataFlavor DATA_FLAVOR =
        new ActivationDataFlavor(JAVA_LANG_STRING, "text/plain", "Plain Text");

    public final Object getContent(DataSource ds) throws IOException
    {
        String charset = Utils.getCharset(ds.getContentType());
        InputStreamReader isr = new InputStreamReader(ds.getInputStream(), charset);

        StringBuffer buf = new StringBuffer(100);
        char[] data = new char[1024];
        int bytes_read = 0;
        try
        {
            // read returns -1 at end of stream, which ends the loop. Each pass appends only the
            // bytes_read chars actually filled, so leftover data in the array from an earlier,
            // longer read is never copied.
            while ((bytes_read = isr.read(data)) > 0)
                buf.append(data, 0, bytes_read);
        }
        catch (IOException ioe)
        {
            throw ioe;
        }
        finally
        {
            if (null != isr) isr.close();
        }

        return buf.toString();
    }

    public final Object getTransferData(DataFlavor df, DataSource ds)
        throws IOException, UnsupportedFlavorException
    {
        if (DATA_FLAVOR.equals(df))
            return getContent(ds);
        else
            throw new UnsupportedFlavorException(df);
    }

    public final DataFlavor[] getTransferDataFlavors()
    {
        return new DataFlavor[] {DATA_FLAVOR};
    }

    public final void writeTo(Object obj, String mimeType, OutputStream os) throws IOException
    {
        if (!(obj instanceof String))
        {
            throw new IllegalArgumentException(
                Message.getMessage("SAAJ_E_DCH_UNEXPECTED_OBJ", obj.getClass().getName(),
                                   JAVA_LANG_STRING.getName()));
        }

        // startsWith lets parameters follow the type, so "text/plain; charset=UTF-8" passes while
        // "text/html" is rejected.
        if (!mimeType.startsWith("text/plain"))
        {
            throw new IllegalArgumentException(
                Message.getMessage("SAAJ_E_DCH_UNEXPECTED_MTYPE", mimeType, "text/plain"));
        }

        String charset = Utils.getCharset(mimeType);
        Writer out = new OutputStreamWriter(os, charset);
        out.write((String)obj);
        // Flushing pushes chars held in the writer's encoder into os; the writer is not closed, so
        // os stays open for the caller.
        out.flush();
    }

    /**
     * Turns a missing class into NoClassDefFoundError, an unchecked Error, which a static field
     * initializer may propagate where a checked ClassNotFoundException could not.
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
