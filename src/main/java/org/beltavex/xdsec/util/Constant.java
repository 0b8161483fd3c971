package org.beltavex.xdsec.util;

public class Constant {
	public static final String ERR_MSGRERSOURCEBUNDLE_DIR = "/resource";

	/**
	 * Resolves to "/resource/xmlsecurity", a resource bundle base name with a leading slash.
	 */
	public static final String ERR_MSGRERSOURCEBUNDLE_BASE = ERR_MSGRERSOURCEBUNDLE_DIR
			+ "/" + "xmlsecurity";
	public static final String NS_XDSEC_CONFIG = "http://config.example/XDSec/NS/#configuration";

	// Default configuration file location
	public static String FILE_CONFIG = "config/XDSec_Config.xml";

	/**
	 * Attribute that specifies the MIME type of the "Object" being signed.
	 */
	public static String ATT_MIMETYPE = "MimeType";

	/**
	 * A URI that specifies the Encoding of the "Object" being signed.
	 */
	public static String ATT_ENCODE = "Encoding";

	/**
	 * A URI that specifies the Algorithm used to compute the Signature value.
	 */
	public static String ATT_ALGORITHM = "Algorithm";

	/** Field NS_XMLDECRYPT_NAME */
	public static String NS_XMLDECRYPT_NAME = "http://www.w3.org/2002/07/decrypt#";

	/** Field NS_XMLXPATHFILTER_NAME */
	public static String NS_XMLXPATHFILTER_NAME = "http://www.w3.org/2002/06/xmldsig-filter2";

	/** Field TAG_XPATH_NAME */
	public static String TAG_XPATH_NAME = "XPath";

	/** Field ATT_FILTER */
	public static String ATT_FILTER = "Filter";

	/** Field ATT_FILTER_INTERSECT */
	public static String ATT_FILTER_INTERSECT = "intersect";

	/** Field ATT_FILTER_SUBTRACT */
	public static String ATT_FILTER_SUBTRACT = "subtract";

	/** Field ATT_FILTER_UNION */
	public static String ATT_FILTER_UNION = "union";

	/**
	 * The prefix that the Signature namespace is bound to; in this class we bind the namespace NS_XMLDSIG_NAME to
	 * <code>ds:</code>
	 */
	public static final String PREFIX_SIGNATURE = "ds";

	/**
	 * The prefix that the XMLXPathFilter namespace is bound to; in this class we bind the namespace
	 * NS_XMLXPATHFILTER_NAME to <code>dsig-xpath</code>
	 */
	public static final String PREFIX_XPATHFILTER = "dsig-xpath";

	/**
	 * The prefix that the XMLEncryption namespace is bound to; in this class we bind the namespace NS_XMLENC_NAME to
	 * <code>xenc:</code>
	 */
	public static final String PREFIX_ENCRYPTION = "xenc";

	/**
	 * The prefix that the XMLDecrypt namespace is bound to; in this class we bind the namespace NS_XMLDECRYPT_NAME to
	 * <code>dcrpt:</code>
	 */
	public static final String PREFIX_DECRYPTION = "dcrpt";

	/**
	 * The prefix that the XSLT namespace is bound to; in this class we bind the namespace NS_XSLT_NSNAME to
	 * <code>xslt:</code>
	 */
	public static final String NS_XSLT_NSPREFIX = "xslt";

	/** Field NS_XMLDSIG_NAME */
	public static String NS_XMLDSIG_NAME = "http://www.w3.org/2000/09/xmldsig#";
	/**
	 * Base for all xmlenc algorithm URIs built below by concatenation, e.g. NS_XMLENC_NAME +
	 * "aes128-cbc".
	 */
	public static String NS_XMLENC_NAME = "http://www.w3.org/2001/04/xmlenc#";

	/** Field NS_XSLT_NSNAME */
	public static final String NS_XSLT_NSNAME = "http://www.w3.org/1999/XSL/Transform";

	/**
	 * Namespace that the "xml" prefix is permanently bound to.
	 */
	public static final String NS_XML_NAME = "http://www.w3.org/XML/1998/namespace";

	/** Field NS_XMLNS_NAME */
	public static final String NS_XMLNS_NAME = "http://www.w3.org/2000/xmlns/";

	/** Field NS_XMLNS */
	public static final String NS_XMLNS = "xmlns";

	/** Field ATT_ID */
	public static String ATT_ID = "Id";

	/** Field ATT_TYPE */
	public static String ATT_TYPE = "Type";

	/** Field ATT_URI */
	public static String ATT_URI = "URI";

	/** Field ATT_TARGET */
	public static String ATT_TARGET = "Target";

	/** Field ATT_CARRIEDKEYNAME */
	public static String ATT_CARRIEDKEYNAME = "CarriedKeyName";

	/** Field ATT_RECIPIENT */
	public static String ATT_RECIPIENT = "Recipient";

	/** Field ATT_XMLNS */
	public static String ATT_XMLNS = "xmlns";

	/** Field ATT_ */
	public static String ATT_ = "";

	/** Field XPATH_C14N_OMIT_COMMENTS */
	public static final String XPATH_C14N_OMIT_COMMENTS = "(//. | //@* | //namespace::*)[not(self::comment())]";

	/** Field XPATH_C14N_WITH_COMMENTS */
	public static final String XPATH_C14N_WITH_COMMENTS = "(//. | //@* | //namespace::*)";

	/**
	 * Predicate suffix used to build XPATH_C14N_OMIT_COMMENTS_SINGLE_NODE below. It must be
	 * declared before that field because static initializers run in textual order.
	 */
	private static final String XPATH_NO_COMMENTS = "[not(self::comment())]";

	/** Field XPATH_ONLY_COMMENTS */
	public static final String XPATH_ONLY_COMMENTS = "(//. | //@* | //namespace::*)[(self::comment())]";

	/** Field XPATH_C14N_WITH_COMMENTS_SINGLE_NODE */
	public static final String XPATH_C14N_WITH_COMMENTS_SINGLE_NODE = "(.//. | .//@* | .//namespace::*)";

	/** Field XPATH_C14N_OMIT_COMMENTS_SINGLE_NODE */
	public static final String XPATH_C14N_OMIT_COMMENTS_SINGLE_NODE = "(.//. | .//@* | .//namespace::*)"
			+ Constant.XPATH_NO_COMMENTS;

	/* Tags in the XMLSignature namespace */
	/** Field TAG_SIGNATURE_NAME */
	public static String TAG_SIGNATURE_NAME = "Signature";

	/** Field TAG_SIGNEDINFO_NAME */
	public static String TAG_SIGNEDINFO_NAME = "SignedInfo";

	/** Field TAG_SIGNATUREVALUE_NAME */
	public static String TAG_SIGNATUREVALUE_NAME = "SignatureValue";

	/** Field TAG_KEYINFO_NAME */
	public static String TAG_KEYINFO_NAME = "KeyInfo";

	/** Field TAG_OBJECT_NAME */
	public static String TAG_OBJECT_NAME = "Object";

	/** Field TAG_REFERENCE_NAME */
	public static String TAG_REFERENCE_NAME = "Reference";

	/** Field TAG_SIGNATUREMETHOD_NAME */
	public static String TAG_SIGNATUREMETHOD_NAME = "SignatureMethod";

	/** Field TAG_CANONICALIZATIONMETHOD_NAME */
	public static String TAG_CANONICALIZATIONMETHOD_NAME = "CanonicalizationMethod";

	/** Field TAG_TRANSFORMS_NAME */
	public static String TAG_TRANSFORMS_NAME = "Transforms";

	/** Field TAG_TRANSFORM_NAME */
	public static String TAG_TRANSFORM_NAME = "Transform";

	/** Field TAG_EXCEPT_NAME */
	public static String TAG_EXCEPT_NAME = "Except";

	/** Field TAG_DIGESTMETHOD_NAME */
	public static String TAG_DIGESTMETHOD_NAME = "DigestMethod";

	/** Field TAG_DIGESTVALUE_NAME */
	public static String TAG_DIGESTVALUE_NAME = "DigestValue";

	/* Tags for the KeyValue element of XML Signatures */
	/** Field TAG_KEYVALUE_NAME */
	public static String TAG_KEYVALUE_NAME = "KeyValue";

	/** Field TAG_RSAKEY_NAME */
	public static String TAG_RSAKEY_NAME = "RSAKeyValue";

	/** Field TAG_RSAKEY_MODULUS */
	public static String TAG_RSAKEY_MODULUS = "Modulus";

	/** Field TAG_RSAKEY_EXPONENT */
	public static String TAG_RSAKEY_EXPONENT = "Exponent";

	/** Field TAG_DSAKEY_NAME */
	public static String TAG_DSAKEY_NAME = "DSAKeyValue";

	/** Field TAG_DSAKEY_P */
	public static String TAG_DSAKEY_P = "P";

	/** Field TAG_DSAKEY_Q */
	public static String TAG_DSAKEY_Q = "Q";

	/** Field TAG_DSAKEY_G */
	public static String TAG_DSAKEY_G = "G";

	/** Field TAG_DSAKEY_Y */
	public static String TAG_DSAKEY_Y = "Y";

	/** Field TAG_DSAKEY_J */
	public static String TAG_DSAKEY_J = "J";

	/** Field TAG_DSAKEY_SEED */
	public static String TAG_DSAKEY_SEED = "Seed";

	/** Field TAG_DSAKEY_PGENCOUNTER */
	public static String TAG_DSAKEY_PGENCOUNTER = "PgenCounter";

	/* Tags for KeyName Elements */
	/** Field TAG_KEYNAME_NAME */
	public static String TAG_KEYNAME_NAME = "KeyName";

	/** Field TAG_MGMTDATA_NAME */
	public static String TAG_MGMTDATA_NAME = "MgmtData";

	/* Tags for the RetrievalMethod element */
	/** Field TAG_RETIREVALMETHOD_NAME */
	public static String TAG_RETIREVALMETHOD_NAME = "RetrievalMethod";

	/** Field TAG_HMACOUTPUTLENGTH_NAME */
	public static String TAG_HMACOUTPUTLENGTH_NAME = "HMACOutputLength";

	/** Field TAG_PROPERTIES_NAME */
	public static String TAG_PROPERTIES_NAME = "SignatureProperties";

	/** Field TAG_PROPERTY_NAME */
	public static String TAG_PROPERTY_NAME = "SignatureProperty";

	/* Tags for X.509 Elements */
	/** Field TAG_X509DATA_NAME */
	public static String TAG_X509DATA_NAME = "X509Data";

	/** Field TAG_X509CERTIFICATE_NAME */
	public static String TAG_X509CERTIFICATE_NAME = "X509Certificate";

	/** Field TAG_X509CRL_NAME */
	public static String TAG_X509CRL_NAME = "X509CRL";

	/** Field TAG_X509ISSUERSERIAL_NAME */
	public static String TAG_X509ISSUERSERIAL_NAME = "X509IssuerSerial";

	/** Field TAG_X509ISSUERNAME_NAME */
	public static String TAG_X509ISSUERNAME_NAME = "X509IssuerName";

	/** Field TAG_X509SERIALNUMBER_NAME */
	public static String TAG_X509SERIALNUMBER_NAME = "X509SerialNumber";

	/** Field TAG_X509SKI_NAME */
	public static String TAG_X509SKI_NAME = "X509SKI";

	/** Field TAG_X509SUBJECTNAME_NAME */
	public static String TAG_X509SUBJECTNAME_NAME = "X509SubjectName";

	/** Field TAG_SPKIDATA_NAME */
	public static String TAG_SPKIDATA_NAME = "SPKIData";

	/** Field TAG_SPKISEXP_NAME */
	public static String TAG_SPKISEXP_NAME = "SPKISexp";

	/** Field TAG_PGPDATA_NAME */
	public static String TAG_PGPDATA_NAME = "PGPData";

	/** Field TAG_PGPDATA_ID */
	public static String TAG_PGPDATA_ID = "PGPKeyId";

	/** Field TAG_PGPDATA_PACKET */
	public static String TAG_PGPDATA_PACKET = "PGPKeyPacket";

	/**
	 * Manifest belongs with the XMLSignature namespace tags above.
	 */
	public static String TAG_MANIFEST_NAME = "Manifest";

	/**
	 * Lowercase local name, as XSLT stylesheet elements use, and not a signature tag.
	 */
	public static String TAG_STYLESHEET_NAME = "stylesheet";

	/* Tags in the XMLEncryption namespace */

	/** Field ENC_ENCRYPTEDDATA_TAG */
	public static String ENC_ENCRYPTEDDATA_TAG = "EncryptedData";

	/** Field ENC_ENCRYPTEDKEY_TAG */
	public static String ENC_ENCRYPTEDKEY_TAG = "EncryptedKey";

	/** Field ENC_ENCRYPTIONMETHOD_TAG */
	public static String ENC_ENCRYPTIONMETHOD_TAG = "EncryptionMethod";

	/** Field ENC_KEYSIZE_TAG */
	public static String ENC_KEYSIZE_TAG = "KeySize";

	/** Field ENC_DIGESTMETHOD_TAG */
	public static String ENC_DIGESTMETHOD_TAG = "DigestMethod";

	/** Field ENC_OAEPPARAMS_TAG */
	public static String ENC_OAEPPARAMS_TAG = "OAEPparams";

	/** Field ENC_CIPHERDATA_TAG */
	public static String ENC_CIPHERDATA_TAG = "CipherData";

	/** Field ENC_CIPHERVALUE_TAG */
	public static String ENC_CIPHERVALUE_TAG = "CipherValue";

	/** Field ENC_CIPHERREFERENCE_TAG */
	public static String ENC_CIPHERREFERENCE_TAG = "CipherReference";

	/** Field ENC_REFERENCELIST_TAG */
	public static String ENC_REFERENCELIST_TAG = "ReferenceList";

	/** Field ENC_DATAREFERENCE_TAG */
	public static String ENC_DATAREFERENCE_TAG = "DataReference";

	/** Field ENC_KEYREFERENCE_TAG */
	public static String ENC_KEYREFERENCE_TAG = "KeyReference";

	/**
	 * Empty tag name, like ATT_ and KEY__TAG, so it matches no element.
	 */
	public static String ENC__TAG = "";

	/* Tag names that are interesting */
	/** Field ENC_TYPE_ELEMENT */
	public static String ENC_TYPE_ELEMENT = "http://www.w3.org/2001/04/xmlenc#Element";

	/** Field ENC_TYPE_CONTENT */
	public static String ENC_TYPE_CONTENT = "http://www.w3.org/2001/04/xmlenc#Content";

	/** Field ENC_TYPE_MEDIATYPEPREFIX */
	public static String ENC_TYPE_MEDIATYPEPREFIX = "http://www.isi.edu/in-notes/iana/assignments/media-types/";

	/**
	 * Value for an EncryptedData or EncryptedKey Type attribute naming an encrypted key, alongside
	 * the Element and Content types above.
	 */
	public static String ENC_TYPE_ENCRYPTEDKEY = "http://www.w3.org/2001/04/xmlenc#EncryptedKey";

	/* Tags in the XMLKeyAgreement namespace */

	/** Field KEY_AGREEMENTMETHOD_TAG */
	public static String KEY_AGREEMENTMETHOD_TAG = "AgreementMethod";

	/** Field KEY_NONCE_TAG */
	public static String KEY_NONCE_TAG = "Nonce";

	/** Field KEY_ORIGINATORKEYINFO_TAG */
	public static String KEY_ORIGINATORKEYINFO_TAG = "OriginatorKeyInfo";

	/** Field KEY_RECIPIENTKEYINFO_TAG */
	public static String KEY_RECIPIENTKEYINFO_TAG = "RecipientKeyInfo";

	/** Field KEY_KEYVALUE_TAG */
	public static String KEY_KEYVALUE_TAG = "KeyValue";

	/** Field KEY_RSAKEY_TAG */
	public static String KEY_RSAKEY_TAG = "RSAKeyValue";

	/** Field KEY_RSAKEY_MODULUS */
	public static String KEY_RSAKEY_MODULUS = "Modulus";

	/** Field KEY_RSAKEY_EXPONENT */
	public static String KEY_RSAKEY_EXPONENT = "Exponent";

	/** Field KEY_DSAKEY_TAG */
	public static String KEY_DSAKEY_TAG = "DSAKey";

	/** Field KEY_DSAKEY_P */
	public static String KEY_DSAKEY_P = "P";

	/** Field KEY_DSAKEY_Q */
	public static String KEY_DSAKEY_Q = "Q";

	/** Field KEY_DSAKEY_G */
	public static String KEY_DSAKEY_G = "G";

	/** Field KEY_DSAKEY_Y */
	public static String KEY_DSAKEY_Y = "Y";

	/** Field KEY_DSAKEY_J */
	public static String KEY_DSAKEY_J = "J";

	/** Field KEY_DSAKEY_SEED */
	public static String KEY_DSAKEY_SEED = "Seed";

	/** Field KEY_DSAKEY_PGENCOUNTER */
	public static String KEY_DSAKEY_PGENCOUNTER = "PgenCounter";

	/** Field KEY_KEYNAME_TAG */
	public static String KEY_KEYNAME_TAG = "KeyName";

	/** Field KEY_RETIREVALMETHOD_TAG */
	public static String KEY_RETIREVALMETHOD_TAG = "RetrievalMethod";

	/** Field KEY_X509DATA_TAG */
	public static String KEY_X509DATA_TAG = "X509Data";

	/** Field KEY_X509CERTIFICATE_TAG */
	public static String KEY_X509CERTIFICATE_TAG = "X509Certificate";

	/** Field KEY_X509CRL_TAG */
	public static String KEY_X509CRL_TAG = "X509CRL";

	/** Field KEY_X509ISSUERSERIAL_TAG */
	public static String KEY_X509ISSUERSERIAL_TAG = "X509IssuerSerial";

	/** Field KEY_X509ISSUERNAME_TAG */
	public static String KEY_X509ISSUERNAME_TAG = "X509IssuerName";

	/** Field KEY_X509SERIALNUMBER_TAG */
	public static String KEY_X509SERIALNUMBER_TAG = "X509SerialNumber";

	/** Field KEY_X509SKI_TAG */
	public static String KEY_X509SKI_TAG = "X509SKI";

	/** Field KEY_X509SUBJECTNAME_TAG */
	public static String KEY_X509SUBJECTNAME_TAG = "X509SubjectName";

	/** Field KEY_SPKIDATA_TAG */
	public static String KEY_SPKIDATA_TAG = "SPKIData";

	/** Field KEY_PGPDATA_TAG */
	public static String KEY_PGPDATA_TAG = "PGPData";

	/** Field KEY_PGPDATA_ID */
	public static String KEY_PGPDATA_ID = "PGPKeyId";

	/** Field KEY_PGPDATA_Packet */
	public static String KEY_PGPDATA_Packet = "PGPKeyPacket";

	/** Field KEY_PRIME_TAG */
	public static String KEY_PRIME_TAG = "Prime";

	/** Field KEY_GENERATOR_TAG */
	public static String KEY_GENERATOR_TAG = "Generator";

	/** Field KEY_PUBLIC_TAG */
	public static String KEY_PUBLIC_TAG = "Public";

	/**
	 * Diffie-Hellman key value element. Prime, Generator and Public above are its children.
	 */
	public static String KEY_DHKEYVALUE_TAG = "DHKeyValue";

	/** Field KEY__TAG */
	public static String KEY__TAG = "";

	// XKMS
	public static String KEY_DEVICE_XKMS = "XKMS";
	/**
	 * Fully qualified class name for the "XKMS" key device. It is a string, so a rename of that
	 * class is not caught at compile time.
	 */
	public static String KEY_DEVICE_XKMS_IMPL = "org.beltavex.xdsec.extension.keydevice.XKMSDeviceImpl";

	// KeyStore
	public static String KEY_DEVICE_KEYSTORE = "KeyStore";
	/**
	 * Class name string for the "KeyStore" key device. It has the same rename hazard as the XKMS
	 * entry.
	 */
	public static String KEY_DEVICE_KEYSTORE_IMPL = "org.beltavex.xdsec.extension.keydevice.KeyStoreDeviceImpl";

	/**
	 * Certificate type name of the form accepted by CertificateFactory.getInstance.
	 */
	public static String JCA_CERT_ID = "X.509";
	/**
	 * Relative file name; it is resolved against whatever base the loader uses, not against
	 * FILE_CONFIG.
	 */
	public static String JCE_CONFIG_FILE = "xdsec.xml";

	// JCE framework
	public static String JCE_MAP_CLASS = "org.beltavex.xdsec.extension.algorithm.JCEAlgorithm";
	// DSA_WITH_SHA-1 == ALG_DSAWITHSHA1
	public static String ALG_DSAWITHSHA1_ID = "SHA-1/DSA";
	public static String ALG_DSAWITHSHA1_URI = "http://www.w3.org/2000/09/xmldsig#dsa-sha1";
	/**
	 * Signature algorithms (DSA, RSA, HMAC) all map to the same implementation class. The URI, not
	 * the class name, has to tell them apart.
	 */
	public static String ALG_DSAWITHSHA1_IMPL = "org.beltavex.xdsec.extension.algorithm.SignatureAlgorithmImpl";

	// RSA_WITH_SHA-1 == ALG_RSAWITHSHA1
	public static String ALG_RSAWITHSHA1_ID = "SHA-1/RSA";
	public static String ALG_RSAWITHSHA1_URI = "http://www.w3.org/2000/09/xmldsig#rsa-sha1";
	public static String ALG_RSAWITHSHA1_IMPL = "org.beltavex.xdsec.extension.algorithm.SignatureAlgorithmImpl";

	// HMAC_WITH_SHA-1 == ALG_HMAC
	public static String ALG_HMAC_URI = "http://www.w3.org/2000/09/xmldsig#hmac-sha1";
	public static String ALG_HMAC_IMPL = "org.beltavex.xdsec.extension.algorithm.SignatureAlgorithmImpl";

	// SHA-1 == ALG_SHA1
	public static String ALG_SHA1_URI = "http://www.w3.org/2000/09/xmldsig#sha1";
	public static String ALG_SHA1_IMPL = "org.beltavex.xdsec.extension.algorithm.DigestAlgorithmImpl";

	// SHA-256 == ALG_SHA256
	public static String ALG_SHA256_URI = NS_XMLENC_NAME + "sha256";
	/**
	 * Empty implementation names mark algorithms whose URI is declared here but which have no
	 * implementation class bound; any lookup keyed on this value gets an empty class name, not a
	 * missing entry.
	 */
	public static String ALG_SHA256_IMPL = "";

	// SHA-512 == ALG_SHA512
	public static String ALG_SHA512_URI = NS_XMLENC_NAME + "sha512";
	public static String ALG_SHA512_IMPL = "";

	// RIPEMD-160 == ALG_RIPEMD160
	public static String ALG_RIPEMD160_URI = NS_XMLENC_NAME + "ripemd160";
	public static String ALG_RIPEMD160_IMPL = "";

	// ALG_CANONICALIZATION
	public static String ALG_CANONICALIZATION_URI = "http://www.w3.org/TR/2001/REC-xml-c14n-20010315";
	public static String ALG_CANONICALIZATION_IMPL = "org.beltavex.xdsec.extension.algorithm.CanonicalAlgorithmImpl";

	// ALG_CANONICALIZATIONWC
	public static String ALG_CANONICALIZATIONWC_URI = "http://www.w3.org/TR/2001/REC-xml-c14n-20010315#WithComments";
	public static String ALG_CANONICALIZATIONWC_IMPL = "org.beltavex.xdsec.extension.algorithm.CanonicalAlgorithmImpl";

	/**
	 * These transform URIs reuse the canonicalization URIs, so one URI maps to two implementation
	 * classes: a CanonicalAlgorithmImpl when used as a canonicalization method and a transform
	 * class when used in a Transform element. A lookup table keyed only on the URI would see a
	 * duplicate key.
	 */
	public static String ALG_C14N_TRAN_URI = ALG_CANONICALIZATION_URI;
	public static String ALG_C14N_TRAN_IMPL = "org.beltavex.xdsec.extension.algorithm.transform.TransformC14N";

	/**
	 * Shares its URI with ALG_CANONICALIZATIONWC_URI for the same reason. The only difference from
	 * the plain C14N entry is the "#WithComments" suffix.
	 */
	public static String ALG_C14NWC_TRAN_URI = ALG_CANONICALIZATIONWC_URI;
	public static String ALG_C14NWC_TRAN_IMPL = "org.beltavex.xdsec.extension.algorithm.transform.TransformC14NWithComments";

	public static String ALG_XSLT_URI = "http://www.w3.org/TR/1999/REC-xslt-19991116";
	public static String ALG_XSLT_IMPL = "org.beltavex.xdsec.extension.algorithm.transform.TransformXSLT";

	public static String ALG_XPATH_URI = "http://www.w3.org/TR/1999/REC-xpath-19991116";
	public static String ALG_XPATH_IMPL = "org.beltavex.xdsec.extension.algorithm.transform.TransformXPath";

	/**
	 * Same string as NS_XMLXPATHFILTER_NAME. The algorithm URI and the namespace of its XPath
	 * elements coincide, so editing one without the other breaks that match.
	 */
	public static String ALG_XPATHFILTER2_URI = "http://www.w3.org/2002/06/xmldsig-filter2";
	public static String ALG_XPATHFILTER2_IMPL = "org.beltavex.xdsec.extension.algorithm.transform.TransformXPathFilter";

	public static String ALG_ENVELOPEDSIG_URI = "http://www.w3.org/2000/09/xmldsig#enveloped-signature";
	public static String ALG_ENVELOPEDSIG_IMPL = "org.beltavex.xdsec.extension.algorithm.transform.TransformEnvelopedSignature";

	public static String ALG_DECTRANSFORM_URI = "http://www.w3.org/2002/07/decrypt#XML";
	public static String ALG_DECTRANSFORM_IMPL = "org.beltavex.xdsec.extension.algorithm.transform.DecryptionTransform";

	/**
	 * Same string as NS_XMLDSIG_NAME. Algorithm URIs such as the dsa-sha1, sha1 and base64 entries
	 * append a fragment to this base.
	 */
	public static String ALG_DSIG_URI = "http://www.w3.org/2000/09/xmldsig#";

	// DES_EDE_CBC == ALG_DES
	public static String ALG_DES_URI = NS_XMLENC_NAME + "tripledes-cbc";
	/**
	 * All four block ciphers share BlockEncryptionAlgImpl, and all four key-wrap URIs share
	 * SymmetricKeyWrapAlgorithmImpl. The key size is carried only by the URI suffix.
	 */
	public static String ALG_DES_IMPL = "org.beltavex.xdsec.extension.algorithm.BlockEncryptionAlgImpl";

	// AES128_CBC == ALG_AES128
	public static String ALG_AES128_URI = NS_XMLENC_NAME + "aes128-cbc";
	public static String ALG_AES128_IMPL = "org.beltavex.xdsec.extension.algorithm.BlockEncryptionAlgImpl";

	// AES256_CBC == ALG_AES256
	public static String ALG_AES256_URI = NS_XMLENC_NAME + "aes256-cbc";
	public static String ALG_AES256_IMPL = "org.beltavex.xdsec.extension.algorithm.BlockEncryptionAlgImpl";

	// AES192_CBC == ALG_AES192
	public static String ALG_AES192_URI = NS_XMLENC_NAME + "aes192-cbc";
	public static String ALG_AES192_IMPL = "org.beltavex.xdsec.extension.algorithm.BlockEncryptionAlgImpl";

	// ARCFOUR == ALG_ARCFOUR
	public static String ALG_ARCFOUR_URI = NS_XMLENC_NAME + "arcfour";
	public static String ALG_ARCFOUR_IMPL = "";

	// RSA1_5 == ALG_RSA15
	public static String ALG_RSA15_URI = NS_XMLENC_NAME + "rsa-1_5";
	public static String ALG_RSA15_IMPL = "org.beltavex.xdsec.extension.algorithm.KeyTransportAlgorithmImpl";

	// RSA-OAEP_MGF1P == ALG_RSAOAEP
	public static String ALG_RSAOAEP_URI = NS_XMLENC_NAME + "rsa-oaep-mgf1p";
	public static String ALG_RSAOAEP_IMPL = "org.beltavex.xdsec.extension.algorithm.KeyTransportAlgorithmImpl";

	// KW-3DES == ALG_KW3DES
	public static String ALG_KW3DES_URI = NS_XMLENC_NAME + "kw-tripledes";
	public static String ALG_KW3DES_IMPL = "org.beltavex.xdsec.extension.algorithm.SymmetricKeyWrapAlgorithmImpl";

	// KW-AES128 == ALG_KWAES128
	public static String ALG_KWAES128_URI = NS_XMLENC_NAME + "kw-aes128";
	public static String ALG_KWAES128_IMPL = "org.beltavex.xdsec.extension.algorithm.SymmetricKeyWrapAlgorithmImpl";

	// KW-AES256 == ALG_KWAES256
	public static String ALG_KWAES256_URI = NS_XMLENC_NAME + "kw-aes256";
	public static String ALG_KWAES256_IMPL = "org.beltavex.xdsec.extension.algorithm.SymmetricKeyWrapAlgorithmImpl";

	// KW-AES192 == ALG_KWAES192
	public static String ALG_KWAES192_URI = NS_XMLENC_NAME + "kw-aes192";
	public static String ALG_KWAES192_IMPL = "org.beltavex.xdsec.extension.algorithm.SymmetricKeyWrapAlgorithmImpl";

	// Base64
	public static String ALG_BASE64_ID = "base64";
	public static String ALG_BASE64_URI = "http://www.w3.org/2000/09/xmldsig#base64";
	public static String ALG_BASE64_IMPL = "org.beltavex.xdsec.extension.algorithm.transform.TransformBase64Decode";

	// DH
	public static String ALG_DH_ID = "";
	/**
	 * DH has a URI but empty ID and implementation.
	 */
	public static String ALG_DH_URI = NS_XMLENC_NAME + "dh";
	public static String ALG_DH_IMPL = "";

	/**
	 * Error codes with empty text.
	 */
	public static String ERR_001 = "";
	public static String ERR_002 = "";

	// default algorithm uri and implementation
	public static String DFT_ALG_SIGNATURE = Constant.ALG_DSAWITHSHA1_URI;
	public static String DFT_ALG_DIGEST = Constant.ALG_SHA1_URI;
	public static String DFT_ALG_CANONICALIZATION = Constant.ALG_CANONICALIZATION_URI;

	// default key processor implementations
	public static String DFT_KEY_KEYVALUEPROCESSOR = "org.beltavex.xdsec.extension.keyinfo.KeyValueProcessorImpl";
	/**
	 * Implementation class names are stored as strings, like the key device entries above.
	 */
	public static String DFT_KEY_KEYNAMEPROCESSOR = "org.beltavex.xdsec.extension.keyinfo.KeyNameProcessorImpl";

	// the typeName of dataObject
	public static String DAT_TYPE_STRING = "String";
	/**
	 * Type names for data objects. Code comparing them must match the exact spelling and case.
	 */
	public static String DAT_TYPE_NODE = "Node";
	public static String DAT_TYPE_NODELIST = "NodeList";
	public static String DAT_TYPE_BYTE = "Byte";
	public static String DAT_TYPE_STREAM = "Stream";

	/**
	 * A single line feed, with no carriage return, despite the name.
	 */
	public static String X_CTRLF="\n";
	
}
