/*
 * Gathers the string and qualified-name constants shared by the SOAP security code: standard Java
 * cryptography algorithm names, XML Signature method URIs, WS-Security and SOAP fault codes,
 * element and attribute names, keys for a channel parameter set, namespace prefixes and URIs, and
 * a few ready-built QNames. Fields marked final with constant initializers are compile-time
 * constants. The compiler copies them into every class that reads them, so changing one means
 * recompiling its users. Fields without final are read at run time, and any code can reassign
 * them, which affects every later reader. The class holds no behaviour and no instance state.
 */
package org.beltavex.soap.soapsec;

import javax.xml.namespace.QName;

public class Constants {
    // Unique marker string
    public static final String S_Unique = "###SOAPSEC###";
    /**
     * S_Line and X_CTRLF both hold a single line feed with no carriage return, so text built with
     * either uses bare LF line endings.
     */
    public static final String S_Line = "\n";
    public static final String S_Ref = "#";
    public static final String X_CTRLF = "\n";

    // Algorithm Constants
    public static final String ALG_PB_WITH_HMACSHA1_AND_DESEDE =
            "PBEWithHmacSHA1AndDESede";
    public static final String ALG_PB_WITH_MD5_AND_DES = "PBEWithMD5AndDES";
    // XMIEnc Algorithms
    public static final String ALG_RSA = "RSA";
    public static final String ALG_DESEDE = "DESede";
    public static final String ALG_AES = "AES";
    public static final String ALG_DES = "DES";
    public static final String ALG_RC5 = "RC5";
    public static final String ALG_RC4 = "RC4";
    public static final String ALG_RC2 = "RC2";
    public static final String ALG_BLOWFISH = "Blowfish";

    /**
     * Unlike the algorithm names above, the two signature-method URIs are not final, so code can
     * swap them at run time; each is the NS_URI_SIGNATURE namespace followed by a fragment name
     * such as dsa-sha1.
     */
    public static String ALG_DSAWITHSHA1_URI =
            "http://www.w3.org/2000/09/xmldsig#dsa-sha1";
    public static String ALG_RSAWITHSHA1_URI =
            "http://www.w3.org/2000/09/xmldsig#rsa-sha1";
    
    // Fault Related Constants
    public static final String FAULT_CODE_InvalidSec =
            "wsse:InvalidSecurity";
    /**
     * Each WS-Security fault code carries the literal prefix wsse, matching NS_PRE_WSSE, so the
     * qualified name resolves only where that prefix is bound to NS_URI_WSSE.
     */
    public static final String FAULT_CODE_InvalidSecToken =
            "wsse:InvalidSecurityToken";
    public static final String FAULT_CODE_InvalidAuthen =
            "wsse:FailedAuthentication";
    public static final String FAULT_CODE_FailedCheck =
            "wsse:FailedCheck";
    public static final String FAULT_CODE_SecTokenUnavailable =
            "wsse:SecurityTokenUnavailable";

    public static final String FAULT_CODE_UnsupportSecToken =
            "wsse:UnsupportedSecurityToken";
    public static final String FAULT_CODE_UnsupportAlg =
            "wsse:UnsupportedAlgorithm";

    
	// SOAP specific faultcodes
	public static String FAULT_CODE_CLIENT        = "Client" ;
	/**
	 * The SOAP fault codes are bare local names with no prefix, and because they are not final
	 * they can be changed at run time.
	 */
	public static String FAULT_CODE_SERVER        = "Server" ;
	public static String FAULT_CODE_VERSION_MISMATCH = "VersionMismatch" ;
	public static String FAULT_CODE_MUST_UNDERSTAND = "MustUnderstand";
	public static String FAULT_CODE_PROTOCOL = "Protocol";
	/**
	 * Built from FAULT_CODE_SERVER when the class initializes, giving "Server.BadTargetObjectURI";
	 * reassigning FAULT_CODE_SERVER later does not update this value.
	 */
	public static String FAULT_CODE_SERVER_BAD_TARGET_OBJECT_URI =
	   FAULT_CODE_SERVER + ".BadTargetObjectURI" ;
	
	// Error messages
	public static String ERR_MSG_VERSION_MISMATCH =
	   FAULT_CODE_VERSION_MISMATCH + ": Envelope element must " +
	                                 "be associated with " + "the '" +
	                                 Constants.NS_URI_SOAP_ENV + "' namespace." ;

    // Element Name Constants
    public static final String ELEM_ENVELOPE = "Envelope";
    public static final String ELEM_HEADER = "Header";
    public static final String ELEM_BODY = "Body";
    public static final String ELEM_FAULT = "Fault";

    /**
     * Token element names; four of these are reused further down as the TYPE_ST_ token type
     * values.
     */
    public static final String ELEM_USERNAMETOKEN = "UsernameToken";
    public static final String ELEM_BINARYSECURITYTOKEN = "BinarySecurityToken";
    public static final String ELEM_SECURITYCONTEXTTOKEN = "SecurityContextToken";
    public static final String ELEM_IDENTIFIER = "Identifier";


    public static final String ELEM_USERNAME = "Username";
    public static final String ELEM_SESSIONTOKEN = "SessionToken";
    public static final String ELEM_SESSIONID = "SessionID";
    public static final String ELEM_TICKETTOKEN = "TicketToken";
    public static final String ELEM_AUTHENTICATION = "Authentication";

    public static final String ELEM_PROPERTIES = "Properties";
    public static final String ELEM_PASSWORD = "Password";
    public static final String ELEM_NONCE = "Nonce";
    public static final String ELEM_CREATED = "Created";

    // Element Name Constants
    public static final String ELEM_SIGNATURE = "Signature";
    public static final String ELEM_KEY = "Key";
    public static final String ELEM_REFERENCE = "Reference";

    // Element Name Constants
    public static final String ELEM_ENCRYPTEDKEY = "EncryptedKey";
    public static final String ELEM_REFERENCELIST = "ReferenceList";
    public static final String ELEM_RECEIVER = "Receiver";
    public static final String ELEM_SENDER = "Sender";
    public static final String ELEM_SECURITYTOKENREFERENCE = "SecurityTokenReference";
    public static final String ELEM_TIMESTAMP = "Timestamp";
    public static final String ELEM_EXPIRES = "Expires";
    public static final String ELEM_SECURITY = "Security";
    public static final String ELEM_EXPIRATION = "Expiration";

    public static final String ELEM_NOTBEFORE = "NotBefore";
    public static final String ELEM_NOTONORAFTER = "NotOnOrAfter";
    public static final String ELEM_TICKET = "Ticket";

    // Fault subelement names constants
    public static final String ELEM_FAULT_CODE    = "faultcode" ;
    /**
     * The fault child element names are lower case, unlike the capitalized WS-Security element
     * names around them.
     */
    public static final String ELEM_FAULT_STRING  = "faultstring" ;
    public static final String ELEM_FAULT_ACTOR   = "faultactor" ;
    public static final String ELEM_DETAIL  = "detail" ;
    public static final String ELEM_FAULT_DETAIL_ENTRY = "detailEntry" ;

    // Ticket elem Qname
    public static QName Q_ELEM_BINARYSECURITYTOKEN = new QName(Constants.NS_URI_WSSE, ELEM_BINARYSECURITYTOKEN, Constants.NS_PRE_WSSE);
    /**
     * Q_ELEM_TICKETTOKEN and Q_ELEM_TICKET use the soapsec namespace and prefix declared further
     * down. Those are compile-time constants, so they are already set when these QNames are built
     * during class initialization. The QName fields themselves are not final and can be replaced
     * at run time.
     */
    public static QName Q_ELEM_TICKETTOKEN = new QName(Constants.NS_URI_SOAPSEC, ELEM_TICKETTOKEN, Constants.NS_PRE_SOAPSEC);

    public static QName Q_ELEM_TICKET = new QName(Constants.NS_URI_SOAPSEC, ELEM_TICKET, Constants.NS_PRE_SOAPSEC);

    // Channel parameters key set
    public static final String PARA_USERNAME = "UserName" ;
    /**
     * These are keys of the channel parameter set. PARA_PASSWORD and PARA_TICKET have the same
     * text as ELEM_PASSWORD and ELEM_TICKET.
     */
    public static final String PARA_PASSWORD = "Password" ;
    public static final String PARA_TICKET = "Ticket" ;
    public static final String PARA_SIGNATURE_METHOD = "SignatureMethod" ;
    public static final String PARA_IS_AUTHEN = "IsAuthen" ;
    public static final String PARA_IS_SIGN = "IsSign" ;
    public static final String PARA_IS_ENCRYPT = "IsEncrypt" ;
    public static final String PARA_ENCDATA_METHOD = "EncDataMethod" ;
    public static final String PARA_ENCKEY_METHOD = "EncKeyMethod" ;
    public static final String PARA_ENCKEY_DN = "EncKeyDN" ; 
    public static final String PARA_SIGN_KEY = "SignKey" ;
    public static final String PARA_SIGN_CERT = "SignCert" ;
    public static final String PARA_AUTHEN_CERT = "AuthenCert" ;
    public static final String PARA_AUTHENTYPE = "AuthenType" ;
    /**
     * PARA_CONFIGFILE is only the parameter key. ConfigFile below is a mutable default path, and
     * because it is relative, java.io resolves it against the working directory if it is opened as
     * a file.
     */
    public static final String PARA_CONFIGFILE = "SoapSecConfigFile" ;
    public static String ConfigFile = "config/CredConf.xml";
    public static final String PARA_ENC_ELEM_NS = "EncElemNamespace" ;
    public static final String PARA_ENC_ELEM_LN = "EncElemLocalName" ;
    public static final String PARA_SIGN_ELEM_NS = "SignElemNamespace" ;
    public static final String PARA_SIGN_ELEM_LN = "SignElemLocalName" ;
    public static final String PARA_DECKEY = "DecKey";

    // Authentication Object name
    public static final String AuthenObjectName = "Authentication" ;

    // Authentication Information Object Key constant
    public static final String PARA_AUTHENINFO = "AuthenInfo";
    // Sign Information Object Key constant
    public static final String PARA_SIGNINFO = "SignInfo";
    // Encrypt Information Object Key constant
    public static final String PARA_ENCRYPTINFO = "EncryptInfo";

    // Attribute name constants
    public static final String ATTR_ID = "id" ;
    /**
     * ATTR_ID and ATTR_WSU_ID differ only in case, "id" versus "Id"; XML attribute names are
     * case-sensitive, so the two never match each other.
     */
    public static final String ATTR_WSU_ID = "Id" ;
    public static final String ATTR_REFERENCE = "href" ;
    public static final String ATTR_NULL = "null" ;
    public static final String ATTR_ENCODING_STYLE = "encodingStyle" ;
    public static final String ATTR_MUST_UNDERSTAND = "mustUnderstand" ;
    public static final String ATTR_ACTOR = "actor" ;
    public static final String ATTR_ARRAY_TYPE = "arrayType" ;
    public static final String ATTR_TYPE = "type" ;

    public static final String ATTR_WSSE_VALUETYPE = "ValueType";
    public static final String ATTR_WSSE_ENCODINGTYPE = "EncodingType";
    public static final String ATTR_WSSE_TYPE = "Type";
    public static final String ATTR_WSSE_URI = "URI";
    // Type Attribute value constants
    public static final String TYPE_ST_USERNAMETOKEN = ELEM_USERNAMETOKEN;
    /**
     * The token type values reuse the element name constants, so each equals the local name of its
     * element, for example "UsernameToken"; TYPE_ST_UNKNOWNTOKEN has no matching element constant.
     */
    public static final String TYPE_ST_BINARYSECURITYTOKEN = ELEM_BINARYSECURITYTOKEN;
    public static final String TYPE_ST_SECURITYCONTEXTTOKEN = ELEM_SECURITYCONTEXTTOKEN;
    public static final String TYPE_ST_TICKETTOKEN = ELEM_TICKETTOKEN;
    public final static String TYPE_ST_UNKNOWNTOKEN = "UnknownToken";
    // Other essential attribute values
    public static String ATTRVAL_TRUE = "true";

    // Namespace prefixes constants
    public static String NS_PRE_SOAP = "SOAP";
    /**
     * Derived once at class initialization from NS_PRE_SOAP, giving "SOAP-ENC" and "SOAP-SEC";
     * reassigning NS_PRE_SOAP later leaves both unchanged.
     */
    public static String NS_PRE_SOAP_ENC = NS_PRE_SOAP + "-ENC";
    public static String NS_PRE_SOAP_SEC = NS_PRE_SOAP + "-SEC";
    public static String NS_PRE_SCHEMA_XSI = "xsi";
    public static String NS_PRE_SCHEMA_XSD = "xsd";

    public static String NS_PRE_XMLNS = "xmlns";

    public static final String NS_PRE_SOAPSEC = "soapsec";
    public static final String NS_PRE_WSSE = "wsse";
    public static final String NS_PRE_WSU = "wsu";

    // Namespace URI constants
    public static final String NS_URI_XMLNS = "http://www.w3.org/2000/xmlns/";


    /**
     * The split string literals are joined at compile time, so these URIs remain compile-time
     * constants.
     */
    public static final String NS_URI_SOAP_ENC =
            "http://" + "schemas.xmlsoap.org/soap/encoding/";
    public static final String NS_URI_SOAP_SEC =
            "http://" + "schemas.xmlsoap.org/soap/security/2000-12/";
    public static final String NS_URI_SOAP_ENV =
            "http://" + "schemas.xmlsoap.org/soap/envelope/";

    public static final String NS_URI_2001_SCHEMA_XSD =
            "http://www.w3.org/2001/XMLSchema";
    public static final String NS_URI_2001_SCHEMA_XSI =
            "http://www.w3.org/2001/XMLSchema-instance";
    public static final String NS_URI_2000_SCHEMA_XSD =
            "http://www.w3.org/2000/10/XMLSchema";
    public static final String NS_URI_2000_SCHEMA_XSI =
            "http://www.w3.org/2000/10/XMLSchema-instance";
    public static final String NS_URI_1999_SCHEMA_XSD =
            "http://www.w3.org/1999/XMLSchema";
    public static final String NS_URI_1999_SCHEMA_XSI =
            "http://www.w3.org/1999/XMLSchema-instance";

    /**
     * The current schema namespaces point at the 1999 URIs, not the 2001 ones declared above.
     */
    public static final String NS_URI_CURRENT_SCHEMA_XSD = NS_URI_1999_SCHEMA_XSD;
    public static final String NS_URI_CURRENT_SCHEMA_XSI = NS_URI_1999_SCHEMA_XSI;

    public static final String NS_PRE_SIGNATURE = "ds";
    public static final String NS_URI_SIGNATURE =
            "http://www.w3.org/2000/09/xmldsig#";

    public static final String NS_PRE_ENCRYPTION = "xenc";
    public static final String NS_URI_ENCRYPTION =
            "http://www.w3.org/2001/04/xmlenc#";

    /**
     * These are the namespaces that the wsse and wsu prefixes above are paired with, including in
     * Q_ELEM_BINARYSECURITYTOKEN.
     */
    public static final String NS_URI_WSSE = "http://schemas.xmlsoap.org/ws/2002/07/secext";
    public static final String NS_URI_WSU = "http://schemas.xmlsoap.org/ws/2002/07/utility";
    public static final String NS_URI_SOAPSEC = "http://soapsec.example/soap/soapsec";
    public final static String NS_URI_LITERAL_XML =
            "http://xml.apache.org/xml-soap/literalxml";

    public final static String NS_URI_XML_SOAP_DEPLOYMENT =
            "http://xml.apache.org/xml-soap/deployment";

    public final static String NS_URI_XML_SOAP =
            "http://xml.apache.org/xml-soap";

    public final static String NS_URI_XMI_ENC =
            "http://www.ibm.com/namespaces/xmi";

    /**
     * These QNames use the two-argument constructor, so their prefix is empty. QName equality
     * compares only the namespace URI and local part, so they still equal a QName for the same
     * element written with any prefix.
     */
    public static final QName PARTINFO_BODY =
            new QName(NS_URI_SOAP_ENV, ELEM_BODY);
    public static final QName PARTINFO_TIMESTAMP =
            new QName(NS_URI_WSU, ELEM_TIMESTAMP);
}
