/*
 * Produces a BinarySecurityToken element carrying a Kerberos ticket, encoded as Base64 text. Its
 * private fields share names with the parent's protected ones and hide them, so every getter,
 * setter and toElement here works on this class's own copies. toElement builds the element itself
 * rather than through the parent. When no text was set, it derives the text from the stored TGT or
 * service ticket chosen by ValueType, through the static getBinarySecurityTokenString helpers, and
 * caches it. Defaults are a TGT value type and Base64 encoding.
 */
package org.beltavex.soap.soapsec.securitytoken;

import java.security.cert.X509Certificate;

import javax.security.auth.kerberos.KerberosTicket;

import org.beltavex.soap.soapsec.Constants;
import org.beltavex.soap.soapsec.SOAPException;
import org.beltavex.xdsec.util.JavaUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class KerberosTicketToken extends BinarySecurityToken {

    private String BinarySecurityTokenString = null;

    private String EncodingType = BinarySecurityToken.TYPE_ENCODE_BASE64;

    private KerberosTicket Kerberosv5TGT = null;

    private KerberosTicket Kerberosv5ST = null;

    private String ValueType = BinarySecurityToken.TYPE_VALUE_KERB_TGT;

    public KerberosTicketToken() {
    }


    /**
     * Any failure, including a getEncoded error or an unsupported encoding from the byte overload,
     * is printed and turned into a null return, which toElement then reports as missing content.
     */
    public static String getBinarySecurityTokenString(KerberosTicket krbticket,
            String encodingtype)
    {
        try
        {
            return getBinarySecurityTokenString(krbticket.getEncoded(),
                    encodingtype);
        }
        catch(Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    public static String getBinarySecurityTokenString(
        X509Certificate cert, String encodingtype)
    {
        try
        {
            // Works like the ticket overload, but encodes the certificate's DER form.
            return getBinarySecurityTokenString(cert.getEncoded(), encodingtype);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    public static String getBinarySecurityTokenString(
        byte[] source, String encodingtype) throws SOAPException
    {
        // Only Base64 is accepted here; hex, which BinarySecurityToken.encode supports, raises a
        // client fault.
        if (BinarySecurityToken.TYPE_ENCODE_BASE64.equals(encodingtype))
        {
            return JavaUtils.Base64Encode(source);
        }
        else
        {
            throw new SOAPException(Constants.FAULT_CODE_CLIENT,
                                    "Unsupported encoding type.");
        }
    }

    public String getBinarySecurityTokenString()
    {
        return BinarySecurityTokenString;
    }

    public String getEncodingType()
    {
        return EncodingType;
    }

    public KerberosTicket getKerberosv5ST()
    {
        return Kerberosv5ST;
    }

    public KerberosTicket getKerberosv5TGT()
    {
        return Kerberosv5TGT;
    }

    public String getValueType()
    {
        return ValueType;
    }

    public void setBinarySecurityTokenString(String strBST)
    {
        BinarySecurityTokenString = strBST;
    }

    public void setEncodingType(String encodingtype)
    {
        this.EncodingType = encodingtype;
    }

    /**
     * Stores the ticket in the TGT slot; toElement uses it only while ValueType is Kerberosv5TGT.
     */
    public void setKerberosTicket(KerberosTicket ticket)
    {
        Kerberosv5TGT = ticket;
    }

    /**
     * Stores the service ticket; ValueType must be Kerberosv5ST for toElement to use it.
     */
    public void setKerberv5ST(KerberosTicket ticket)
    {
        Kerberosv5ST = ticket;
    }

    public void setValueType(String valuetype)
    {
        this.ValueType = valuetype;
    }

    public Element toElement(Document doc) throws SOAPException
    {
        Element eBinaryST = doc.createElementNS(Constants.Q_ELEM_BINARYSECURITYTOKEN.getNamespaceURI(),
            Constants.Q_ELEM_BINARYSECURITYTOKEN.getPrefix() + ":" + Constants.Q_ELEM_BINARYSECURITYTOKEN.getLocalPart());

        // The Id attribute is always written; the fallback branch writes it with an empty value.
        if(wsuId != null && wsuId != "")
        {
            eBinaryST.setAttribute("Id", wsuId);
        }
        else
        {
            eBinaryST.setAttribute("Id", "");
        }

        if (ValueType != null)
        {
            eBinaryST.setAttribute("ValueType", ValueType);
        }
        else
        {
            throw new SOAPException("wsse:InvalidSecurityToken",
                                    "ValueType attribute can not be null.");
        }

        if (EncodingType != null)
        {
            eBinaryST.setAttribute("EncodingType", EncodingType);
        }
        else
        {
            throw new SOAPException("wsse:InvalidSecurityToken",
                                    "EncodingType attribute can not be null.");
        }

        // Example: with ValueType Kerberosv5ST and only setKerberv5ST(t) called, t.getEncoded() is
        // Base64 encoded here. The result stays in the field, so later calls reuse it even if the
        // ticket is replaced.
        if (BinarySecurityTokenString == null)
        {
            if (BinarySecurityToken.TYPE_VALUE_KERB_TGT.equals(ValueType) &&
                (Kerberosv5TGT != null))
            {
                BinarySecurityTokenString =
                    getBinarySecurityTokenString(Kerberosv5TGT, EncodingType);

            }
            else if (BinarySecurityToken.TYPE_VALUE_KERB_ST.equals(ValueType) &&
                     (Kerberosv5ST != null))
            {
                BinarySecurityTokenString =
                    getBinarySecurityTokenString(Kerberosv5ST, EncodingType);
            }
        }

        if (BinarySecurityTokenString != null)
        {
            // The text is framed by newline nodes, so the element content is newline, token,
            // newline.
            eBinaryST.appendChild(doc.createTextNode("\n"));
            eBinaryST.appendChild(doc.createTextNode(
                BinarySecurityTokenString));
            eBinaryST.appendChild(doc.createTextNode("\n"));
        }
        else
        {
            // Reached when no text was set and no stored ticket matches ValueType, or when the
            // helpers failed and returned null.
            throw new SOAPException("wsse:InvalidSecurityToken",
                                    "BinarySecurityToken's content can not be null.");
        }
        return eBinaryST;
    }
}
