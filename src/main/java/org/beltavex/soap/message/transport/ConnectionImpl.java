/*
 * Sends a SOAP request message synchronously and returns the parsed response. call accepts the
 * endpoint as a String or URL, turns it into a URL, and dispatches on its protocol. Only the http
 * branch sends anything; https and mailto end in an unsupported-protocol SOAPException. The HTTP
 * path copies the message's MIME headers onto a POST request, streams the message, picks the
 * normal or error stream by status code, and builds the response message from the returned
 * Content-Type and related headers. The connection keeps no state, so close has nothing to
 * release.
 */
package org.beltavex.soap.message.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;

import javax.xml.soap.MessageFactory;
import javax.xml.soap.MimeHeader;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPConnection;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import org.beltavex.soap.message.MessageFactoryImpl;
import org.beltavex.soap.util.i18n.Message;

final class ConnectionImpl extends SOAPConnection
{
    public SOAPMessage call(SOAPMessage request, Object to) throws SOAPException
    {
        // The null checks come first, so the to.getClass() call in the unknown-type branch never
        // sees null.
        if (null == request || null == to)
            throw new IllegalArgumentException(Message.getMessage("SAAJ_E_NULL_ARG"));

        URL url = null;
        if (to instanceof String)
        {
            try
            {
                url = new URL((String)to);
            }
            catch (MalformedURLException e)
            {
                throw new SOAPException(
                    Message.getMessage("SAAJ_E_CON_MAL_URL", (String)to), e);
            }
        }
        else if (to instanceof URL)
            url = (URL)to;
        else
            throw new SOAPException(
                Message.getMessage("SAAJ_E_CON_UNK_EP_TYPE", to.getClass().getName()));

        final String protocol = url.getProtocol();
        if ("http".equals(protocol))
            return sendByHttp(request, url);
        else if ("https".equals(protocol))
            return sendByHttps(request, url);
        else if ("mailto".equals(protocol))
            return sendBySmtp(request, url);
        else
            throw new SOAPException(Message.getMessage("SAAJ_E_CON_UNSUP_PRO", protocol));
    }

    public void close() throws SOAPException
    {
        // Nothing to do
    }

    private static SOAPMessage sendByHttp(SOAPMessage reqMsg, URL to) throws SOAPException
    {
        // Make sure the MIME headers are consistent with the SOAPMessage object.
        reqMsg.saveChanges();

        HttpURLConnection con = null;
        try
        {
            // setRequestMethod can throw ProtocolException, which is an IOException, so it shares
            // this catch with openConnection.
            con = (HttpURLConnection)to.openConnection();
            con.setRequestMethod("POST");
        }
        catch (IOException ioe)
        {
            throw new SOAPException(Message.getMessage("SAAJ_E_IOE"), ioe);
        }

        con.setDoOutput(true);
        con.setDoInput(true);
        con.setRequestProperty("User-Agent", "ACTSOAP 1.0");
        con.setRequestProperty("Accept", "application/soap+xml, multipart/related, text/xml");
        // Ok, now we add other headers
        MimeHeaders headers = reqMsg.getMimeHeaders();
        // Message headers are applied after the defaults, and setRequestProperty replaces any
        // earlier value of the same name. So a message header named User-Agent or Accept wins, and
        // a name applied twice keeps only its last value.
        Iterator iter = headers.getAllHeaders();
        while (iter.hasNext())
        {
            MimeHeader header = (MimeHeader)iter.next();
            con.setRequestProperty(header.getName(), header.getValue());
        }

        try
        {
            // All request properties must be set before connect, because HttpURLConnection rejects
            // changes to them once connected.
            con.connect();
        }
        catch (IOException ioe)
        {
            throw new SOAPException(Message.getMessage("SAAJ_E_CON_UNABLE_EST_CON"), ioe);
        }

        InputStream resStream = null;
        try
        {
            // The output stream is closed after writing, so the request is complete before the
            // response code is read.
            OutputStream out = con.getOutputStream();
            reqMsg.writeTo(out);
            out.flush();
            out.close();
        }
        catch (IOException ioe)
        {
            throw new SOAPException(Message.getMessage("SAAJ_E_IOE"), ioe);
        }

        try
        {
            // Status 500 (400 for a Client fault) reads the error stream because a SOAP fault comes
            // back with it; other non-2xx codes fail.
            int resCode = con.getResponseCode();
            // Example: 500 or 400 reads the error stream; 202 gives 202/100 == 2 and reads the
            // normal stream; 302 gives 3 and throws with "302" in the message.
            if (resCode == HttpURLConnection.HTTP_INTERNAL_ERROR || resCode == HttpURLConnection.HTTP_BAD_REQUEST)
                resStream = con.getErrorStream();
            else if (resCode / 100 == 2)
                resStream = con.getInputStream();
            else
            {
                throw new SOAPException(
                    Message.getMessage("SAAJ_E_CON_SEND_FAIL", Integer.toString(resCode)));
            }
        }
        catch (IOException ioe)
        {
            throw new SOAPException(Message.getMessage("SAAJ_E_IOE"), ioe);
        }

        // The Content-Type header is required to parse the response
        MimeHeaders resHeaders = new MimeHeaders();
        // Content-Type is the only header the response must carry. Content-Description and
        // Content-Location are copied when present, and all other response headers are dropped.
        String ct = con.getHeaderField("Content-Type");
        if (null == ct)
            throw new SOAPException(Message.getMessage("SAAJ_E_MSG_ABSENT_CTYPE"));
        else
            resHeaders.addHeader("Content-Type", ct);

        String cd = con.getHeaderField("Content-Description");
        if (null != cd)
            resHeaders.addHeader("Content-Description", cd);
        String cl = con.getHeaderField("Content-Location");
        if (null != cl)
            resHeaders.addHeader("Content-Location", cl);

        // Use the MessageFactory to create the message
        SOAPMessage resMsg = null;
        try
        {
            MessageFactory mf = new MessageFactoryImpl();
            resMsg = mf.createMessage(resHeaders, resStream);
            // Reaching the body here makes the message read from resStream before the connection
            // is disconnected below.
            resMsg.getSOAPBody();
        }
        catch (IOException ioe)
        {
            throw new SOAPException(Message.getMessage("SAAJ_E_IOE"), ioe);
        }

        // Cannot put this before the read is finished
        con.disconnect();
        return resMsg;
    }

    private static SOAPMessage sendByHttps(SOAPMessage reqMsg, URL to) throws SOAPException
    {
        // Always throws; no HTTPS sending happens in this class.
        throw new SOAPException(Message.getMessage("SAAJ_E_CON_UNSUP_PRO", to.getProtocol()));
    }

    private static SOAPMessage sendBySmtp(SOAPMessage reqMsg, URL to) throws SOAPException
    {
        // Always throws; mailto endpoints are only recognized, never sent to.
        throw new SOAPException(Message.getMessage("SAAJ_E_CON_UNSUP_PRO", to.getProtocol()));
    }
}
