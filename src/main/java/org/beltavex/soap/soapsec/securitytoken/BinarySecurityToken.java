/*
 * Models a binary security token element whose text content is an encoded byte blob, with string
 * attributes for the value type and the encoding. Parsing goes through the element constructor,
 * which copies both attributes and the text. createBinarySecurityToken returns the X509CertToken
 * subclass when the value type is X509v3. The static decode and encode helpers convert between
 * bytes and text for Base64 or hex and reject any other encoding name. toElement writes the fields
 * back as attributes and text and keeps the result in element.
 */
package org.beltavex.soap.soapsec.securitytoken;

import org.beltavex.soap.soapsec.Constants;
import org.beltavex.soap.soapsec.SOAPException;
import org.beltavex.soap.util.Base64Utils;
import org.beltavex.soap.util.HexBinary;
import org.beltavex.soap.util.XMLUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class BinarySecurityToken extends SecurityToken {

    /**
     * Holds the encoded text exactly as read or set; turn it into bytes with decode using
     * EncodingType.
     */
    protected String BinarySecurityTokenString = null;

    protected String EncodingType = TYPE_ENCODE_BASE64;

    public static String TYPE_ENCODE_BASE64 = "wsse:Base64Binary";

    public static String TYPE_ENCODE_HEX = "wsse:HexBinary";

    public static String TYPE_VALUE_KERB_ST = "wsse:Kerberosv5ST";

    public static String TYPE_VALUE_KERB_TGT = "wsse:Kerberosv5TGT";

    public static String TYPE_VALUE_X509V3 = "wsse:X509v3";

    protected String ValueType = TYPE_VALUE_X509V3;

  public BinarySecurityToken(Element eToken)
  {
    super(eToken);

    // DOM getAttribute returns an empty string for a missing attribute, so the defaults of
    // ValueType and EncodingType are replaced even when the element lacks those attributes.
    ValueType = eToken.getAttribute("ValueType");
    EncodingType = eToken.getAttribute("EncodingType");
    BinarySecurityTokenString = XMLUtils.getTextValueOfElement(eToken);
  }

    public BinarySecurityToken()
    {
      super();
      // Sets the qualified name that the inherited toElement uses; the id comes from the
      // SecurityToken constructor.
      namespaceURI = "http://schemas.xmlsoap.org/ws/2002/07/secext";
      prefix = "wsse";
      localName = "BinarySecurityToken";
    }

    public static BinarySecurityToken createBinarySecurityToken(Element eToken)
        throws SOAPException
    {
      // The element is parsed here only to read its ValueType; for X509v3 it is parsed again as an
      // X509CertToken and this instance is dropped.
      BinarySecurityToken bst = new BinarySecurityToken(eToken);
      if (BinarySecurityToken.TYPE_VALUE_X509V3.equals(bst.getValueType()))
        return new X509CertToken(eToken);
      else
        return bst;
    }

    /**
     * Matching is exact string equality, so "wsse:Base64Binary" decodes as Base64 while
     * "Base64Binary" or null ends in a client fault; encode below follows the same rule.
     */
    public static byte[] decode(String source, String encodingType)
        throws SOAPException
    {
      if (BinarySecurityToken.TYPE_ENCODE_BASE64.equals(encodingType))
      {
        return Base64Utils.base64Decode(source);
      }
      else if (BinarySecurityToken.TYPE_ENCODE_HEX.equals(encodingType))
      {
        return HexBinary.decode(source);
      }
      else
      {
        throw new SOAPException(Constants.FAULT_CODE_CLIENT,
                                "Unsupported encoding type.");
      }
    }

    public static String encode(byte[] source, String encodingType) throws
        SOAPException
    {
      if (BinarySecurityToken.TYPE_ENCODE_BASE64.equals(encodingType))
      {
        return Base64Utils.base64Encode(source);
      }
      else if (BinarySecurityToken.TYPE_ENCODE_HEX.equals(encodingType))
      {
        return HexBinary.encode(source);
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

  public void setValueType(String valuetype)
  {
    this.ValueType = valuetype;
  }

  public Element toElement(Document doc) throws SOAPException
  {
    Element eBinaryST = super.toElement(doc);

    if (this.ValueType != null)
    {
      eBinaryST.setAttribute("ValueType", this.ValueType);
    }
    else
    {
      // Both attributes are required: a null ValueType or EncodingType aborts with
      // wsse:InvalidSecurityToken, while null text just yields an element with no content.
      throw new SOAPException("wsse:InvalidSecurityToken",
                              "ValueType attribute can not be null.");
    }

    if (this.EncodingType != null)
    {
      eBinaryST.setAttribute("EncodingType", this.EncodingType);
    }
    else
    {
      throw new SOAPException("wsse:InvalidSecurityToken",
                              "EncodingType attribute can not be null.");
    }

    if (this.BinarySecurityTokenString != null)
    {
      eBinaryST.appendChild(doc.createTextNode(this.BinarySecurityTokenString));
    }

    // Stores the built element in the inherited element field, so that field reflects the last
    // serialization.
    this.element = eBinaryST;

    return eBinaryST;
  }
}
