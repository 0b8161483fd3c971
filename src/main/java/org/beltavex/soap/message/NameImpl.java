package org.beltavex.soap.message;

import javax.xml.soap.Name;

import org.beltavex.soap.util.i18n.Message;

/**
 * Implementation to the <code>javax.xml.soap.Name</code> interface.
 * 
 */
public final class NameImpl implements Name {

   /**
    * These constants have no prefix or URI, so they equal any unqualified name with the same local
    * name.
    */
   public static final Name FAULT_ACTOR_11_NAME = new NameImpl("faultactor");

   public static final Name FAULT_CODE11_NAME = new NameImpl("faultcode");

   public static final Name FAULT_DETAIL_11_NAME = new NameImpl("detail");

   public static final Name FAULT_STRING11_NAME = new NameImpl("faultstring");

   /**
    * A zero value means the hash has not been computed yet. Because a race only causes the same
    * value to be computed twice, no locking is needed.
    */
   private volatile int hashCode = 0;

   private String localName;

   private String namespaceURI;

   private String prefix;

   /**
    * Constructs a <code>NameImpl</code> from a qualified name and namespace URI.
    * 
    * @param qName
    *           the qualified name for this <code>NameImpl</code>
    * @param uri
    *           the namespace URI for this <code>NameImpl</code>
    */
   NameImpl(String qName, String uri) {
      // The qName is split into {prefix, local}; a qName without a colon yields an empty prefix,
      // which is kept as null so that the name is written unprefixed.
      String[] qn = Utils.splitQName(qName);
      initName(qn[1], 0 == qn[0].length() ? null : qn[0], uri);
   }

   NameImpl(String localPart) {
      this(localPart, null, null);
   }

   /**
    * Constructs a <code>NameImpl</code> from the provided local name, prefix, and namespace URI.
    * <p>
    * <code>pre</code> and <code>uri</code> can be <code>null</code>; the local name must not be <code>null</code> or empty.
    * 
    * @param localPart
    *           the local name for this <code>NameImpl</code>
    * @param pre
    *           the prefix for this <code>NameImpl</code>
    * @param uri
    *           the namespace URI for this <code>NameImpl</code>
    */
   public NameImpl(String localPart, String pre, String uri) {
      initName(localPart, pre, uri);
   }

   /**
    * Returns an immutable <code>Name</code> with local name "actor" and namespace URI "http://schemas.xmlsoap.org/soap/envelope/".
    * 
    * @param pre
    *           the prefix to be associated with the namespace; <code>null</code> will default to "SOAP-ENV"
    */
   public static final Name createAttr_Actor1_1Name(final String pre) {
      // The prefix only affects getQualifiedName; equals and hashCode ignore it, so
      // "SOAP-ENV:actor" equals "env:actor".
      return new NameImpl("actor", null == pre ? "SOAP-ENV" : pre,
            "http://schemas.xmlsoap.org/soap/envelope/");
   }

   /**
    * Returns an immutable <code>Name</code> with local name "mustUnderstand" and namespace URI "http://schemas.xmlsoap.org/soap/envelope/".
    * 
    * @param pre
    *           the prefix to be associated with the namespace, <code>null</code> will default to "SOAP-ENV"
    */
   public static final Name createAttr_MustUnderstand1_1Name(final String pre) {
      return new NameImpl("mustUnderstand", null == pre ? "SOAP-ENV" : pre,
            "http://schemas.xmlsoap.org/soap/envelope/");
   }

   /**
    * Returns an immutable <code>Name</code> with local name "mustUnderstand" and namespace URI "http://www.w3.org/2003/05/soap-envelope".
    * 
    * @param pre
    *           the prefix to be associated with the namespace, <code>null</code> will default to "SOAP-ENV"
    */
   public static final Name createAttr_MustUnderstand1_2Name(final String pre) {
      return new NameImpl("mustUnderstand", null == pre ? "SOAP-ENV" : pre,
            "http://www.w3.org/2003/05/soap-envelope");
   }

   /**
    * Returns an immutable <code>Name</code> with local name "relay" and namespace URI "http://www.w3.org/2003/05/soap-envelope".
    * 
    * @param pre
    *           the prefix to be associated with the namespace, <code>null</code> will default to "SOAP-ENV"
    */
   public static final Name createAttr_Relay1_2Name(final String pre) {
      return new NameImpl("relay", null == pre ? "SOAP-ENV" : pre, "http://www.w3.org/2003/05/soap-envelope");
   }

   /**
    * Returns an immutable <code>Name</code> with local name "role" and namespace URI "http://www.w3.org/2003/05/soap-envelope".
    * 
    * @param pre
    *           the prefix to be associated with the namespace, <code>null</code> will default to "SOAP-ENV"
    */
   public static final Name createAttr_Role1_2Name(final String pre) {
      return new NameImpl("role", null == pre ? "SOAP-ENV" : pre, "http://www.w3.org/2003/05/soap-envelope");
   }

   /**
    * Returns an immutable <code>Name</code> with local name "Body" and namespace URI "http://schemas.xmlsoap.org/soap/envelope/".
    * 
    * @param pre
    *           the prefix to be associated with the namespace, <code>null</code> will default to "SOAP-ENV"
    */
   public static final Name createBody1_1Name(final String pre) {
      return new NameImpl("Body", null == pre ? "SOAP-ENV" : pre,
            "http://schemas.xmlsoap.org/soap/envelope/");
   }

   /**
    * Returns an immutable <code>Name</code> with local name "Body" and namespace URI "http://www.w3.org/2003/05/soap-envelope".
    * 
    * @param pre
    *           the prefix to be associated with the namespace, <code>null</code> will default to "SOAP-ENV"
    */
   public static final Name createBody1_2Name(final String pre) {
      return new NameImpl("Body", null == pre ? "SOAP-ENV" : pre,
            "http://www.w3.org/2003/05/soap-envelope");
   }

   /**
    * Returns an immutable <code>Name</code> with local name "Envelope" and namespace URI "http://schemas.xmlsoap.org/soap/envelope/".
    * 
    * @param pre
    *           the prefix to be associated with the namespace, <code>null</code> will default to "SOAP-ENV"
    */
   public static final Name createEnvelope1_1Name(final String pre) {
      return new NameImpl("Envelope", null == pre ? "SOAP-ENV" : pre,
            "http://schemas.xmlsoap.org/soap/envelope/");
   }

   /**
    * Returns an immutable <code>Name</code> with local name "Envelope" and namespace URI "http://www.w3.org/2003/05/soap-envelope".
    * 
    * @param pre
    *           the prefix to be associated with the namespace, <code>null</code> will default to "SOAP-ENV"
    */
   public static final Name createEnvelope1_2Name(final String pre) {
      return new NameImpl("Envelope", null == pre ? "SOAP-ENV" : pre,
            "http://www.w3.org/2003/05/soap-envelope");
   }

   /**
    * Returns an immutable <code>Name</code> with local name "Fault" and namespace URI "http://schemas.xmlsoap.org/soap/envelope/".
    * 
    * @param pre
    *           the prefix to be associated with the namespace, <code>null</code> will default to "SOAP-ENV"
    */
   public static final Name createFault1_1Name(final String pre) {
      return new NameImpl("Fault", null == pre ? "SOAP-ENV" : pre,
            "http://schemas.xmlsoap.org/soap/envelope/");
   }

   /**
    * Returns an immutable <code>Name</code> with local name "Fault" and namespace URI "http://www.w3.org/2003/05/soap-envelope".
    * 
    * @param pre
    *           the prefix to be associated with the namespace, <code>null</code> will default to "SOAP-ENV"
    */
   public static final Name createFault1_2Name(final String pre) {
      return new NameImpl("Fault", null == pre ? "SOAP-ENV" : pre,
            "http://www.w3.org/2003/05/soap-envelope");
   }

   /**
    * Returns an immutable <code>Name</code> with local name "faultactor" and namespace URI "http://schemas.xmlsoap.org/soap/envelope/".
    * 
    * @param pre
    *           the prefix to be associated with the namespace, <code>null</code> will default to "SOAP-ENV"
    */
   public static final Name createFaultActor1_1Name(final String pre) {
      return new NameImpl("faultactor", null == pre ? "SOAP-ENV" : pre,
            "http://schemas.xmlsoap.org/soap/envelope/");
   }

   /**
    * Returns an immutable <code>Name</code> with local name "faultcode" and namespace URI "http://schemas.xmlsoap.org/soap/envelope/".
    * 
    * @param pre
    *           the prefix to be associated with the namespace, <code>null</code> will default to "SOAP-ENV"
    */
   public static final Name createFaultCode1_1Name(final String pre) {
      return new NameImpl("faultcode", null == pre ? "SOAP-ENV" : pre,
            "http://schemas.xmlsoap.org/soap/envelope/");
   }

   /**
    * Returns an immutable <code>Name</code> with local name "Code" and namespace URI "http://www.w3.org/2003/05/soap-envelope".
    * 
    * @param pre
    *           the prefix to be associated with the namespace, <code>null</code> will default to "SOAP-ENV"
    */
   public static final Name createFaultCode1_2Name(final String pre) {
      return new NameImpl("Code", null == pre ? "SOAP-ENV" : pre,
            "http://www.w3.org/2003/05/soap-envelope");
   }

   /**
    * Returns an immutable <code>Name</code> with local name "detail" and namespace URI "http://schemas.xmlsoap.org/soap/envelope/".
    * 
    * @param pre
    *           the prefix to be associated with the namespace, <code>null</code> will default to "SOAP-ENV"
    */
   public static final Name createFaultDetail1_1Name(final String pre) {
      return new NameImpl("detail", null == pre ? "SOAP-ENV" : pre,
            "http://schemas.xmlsoap.org/soap/envelope/");
   }

   /**
    * Returns an immutable <code>Name</code> with local name "Detail" and namespace URI "http://www.w3.org/2003/05/soap-envelope".
    * 
    * @param pre
    *           the prefix to be associated with the namespace, <code>null</code> will default to "SOAP-ENV"
    */
   public static final Name createFaultDetail1_2Name(final String pre) {
      return new NameImpl("Detail", null == pre ? "SOAP-ENV" : pre,
            "http://www.w3.org/2003/05/soap-envelope");
   }

   /**
    * Returns an immutable <code>Name</code> with local name "Node" and namespace URI "http://www.w3.org/2003/05/soap-envelope".
    * 
    * @param pre
    *           the prefix to be associated with the namespace, <code>null</code> will default to "SOAP-ENV"
    */
   public static final Name createFaultNode1_2Name(final String pre) {
      return new NameImpl("Node", null == pre ? "SOAP-ENV" : pre,
            "http://www.w3.org/2003/05/soap-envelope");
   }

   /**
    * Returns an immutable <code>Name</code> with local name "Reason" and namespace URI "http://www.w3.org/2003/05/soap-envelope".
    * 
    * @param pre
    *           the prefix to be associated with the namespace, <code>null</code> will default to "SOAP-ENV"
    */
   public static final Name createFaultReason1_2Name(final String pre) {
      return new NameImpl("Reason", null == pre ? "SOAP-ENV" : pre,
            "http://www.w3.org/2003/05/soap-envelope");
   }

   /**
    * Returns an immutable <code>Name</code> with local name "Role" and namespace URI "http://www.w3.org/2003/05/soap-envelope".
    * 
    * @param pre
    *           the prefix to be associated with the namespace, <code>null</code> will default to "SOAP-ENV"
    */
   public static final Name createFaultRole1_2Name(final String pre) {
      return new NameImpl("Role", null == pre ? "SOAP-ENV" : pre,
            "http://www.w3.org/2003/05/soap-envelope");
   }

   /**
    * Returns an immutable <code>Name</code> with local name "faultstring" and namespace URI "http://schemas.xmlsoap.org/soap/envelope/".
    * 
    * @param pre
    *           the prefix to be associated with the namespace, <code>null</code> will default to "SOAP-ENV"
    */
   public static final Name createFaultString1_1Name(final String pre) {
      return new NameImpl("faultstring", null == pre ? "SOAP-ENV" : pre,
            "http://schemas.xmlsoap.org/soap/envelope/");
   }

   /**
    * Returns an immutable <code>Name</code> with local name "Text" and namespace URI "http://www.w3.org/2003/05/soap-envelope".
    * 
    * @param pre
    *           the prefix to be associated with the namespace, <code>null</code> will default to "SOAP-ENV"
    */
   public static final Name createFaultText1_2Name(final String pre) {
      return new NameImpl("Text", null == pre ? "SOAP-ENV" : pre,
            "http://www.w3.org/2003/05/soap-envelope");
   }

   /**
    * Returns an immutable <code>Name</code> with local name "Value" and namespace URI "http://www.w3.org/2003/05/soap-envelope".
    * 
    * @param pre
    *           the prefix to be associated with the namespace, <code>null</code> will default to "SOAP-ENV"
    */
   public static final Name createFaultValue1_2Name(final String pre) {
      return new NameImpl("Value", null == pre ? "SOAP-ENV" : pre,
            "http://www.w3.org/2003/05/soap-envelope");
   }

   /**
    * Returns an immutable <code>Name</code> with local name "Header" and namespace URI "http://schemas.xmlsoap.org/soap/envelope/".
    * 
    * @param pre
    *           the prefix to be associated with the namespace, <code>null</code> will default to "SOAP-ENV"
    */
   public static final Name createHeader1_1Name(final String pre) {
      return new NameImpl("Header", null == pre ? "SOAP-ENV" : pre,
            "http://schemas.xmlsoap.org/soap/envelope/");
   }

   /**
    * Returns an immutable <code>Name</code> with local name "Header" and namespace URI "http://www.w3.org/2003/05/soap-envelope".
    * 
    * @param pre
    *           the prefix to be associated with the namespace, <code>null</code> will default to "SOAP-ENV"
    */
   public static final Name createHeader1_2Name(final String pre) {
      return new NameImpl("Header", null == pre ? "SOAP-ENV" : pre,
            "http://www.w3.org/2003/05/soap-envelope");
   }

   /**
    * Returns whether this <code>Name</code> is equal to the specified <code>Object</code>.
    * <p>
    * The specified <code>Object</code> is equal to this <code>Name</code> if it has the same namespace URI and local name.
    * 
    * @param obj
    *           the <code>Object</code> to test for equality with this <code>Name</code>
    * @return <code>true</code> if the argument is equal this <code>Name</code>; <code>false</code> otherwise
    */
   public final boolean equals(final Object obj) {
      // object identity
      if (obj == this)
         return true;
      // Equality requires the exact NameImpl type, so other Name implementations never compare
      // equal, even when their URI and local name match.
      if (!(obj instanceof NameImpl))
         return false;
      // namespace strings and local strings are interned
      if (namespaceURI != ((NameImpl) obj).namespaceURI)
         return false;
      // The identity comparison works only because initName interns both strings; assigning these
      // fields anywhere without interning would break equality.
      return localName == ((NameImpl) obj).localName;
   }

   /**
    * Returns the local name of this <code>Name</code>.
    * 
    * @return the local name of this <code>Name</code>
    */
   public final String getLocalName() {
      return localName;
   }

   /**
    * Returns the prefix that was specified when this <code>Name</code> was initialized.
    * 
    * @return the prefix associated with this <code>Name</code> object or <code>null</code> if this is an attribute name without an associated prefix
    */
   public final String getPrefix() {
      return prefix;
   }

   /**
    * Returns the namespace-qualified name of this <code>Name</code>.
    * <ul>
    * <li>prefix:local name (if there is a namespace URI and a prefix)</li>
    * <li>local name (otherwise)</li>
    * </ul>
    * 
    * @return the namespace-qualified name
    */
   public final String getQualifiedName() {
      if (null == namespaceURI)
         return localName;
      // A prefix without a URI is dropped, so "p" with "x" and no URI gives just "x".
      return null == prefix ? localName : new StringBuffer(prefix).append(':').append(localName).toString();
   }

   /**
    * Returns the namespace URI of this <code>Name</code>.
    * 
    * @return the namespace URI of this <code>Name</code>
    */
   public final String getURI() {
      return namespaceURI;
   }

   /**
    * Returns a hashcode value for this <code>Name</code>.
    * <p>
    * Two equal <code>Name</code>s produce the same hashcode.
    * 
    * @return a hashcode value for this <code>Name</code>
    */
   public final int hashCode() {
      // computed once and cached
      if (0 == hashCode) {
         // This uses the same fields as equals and leaves out the prefix, so names that are equal
         // always hash alike.
         int result = 17;
         result = 37 * result + localName.hashCode();
         if (null != namespaceURI)
            result = 37 * result + namespaceURI.hashCode();
         hashCode = result;
      }
      return hashCode;
   }

   /**
    * Initializes <code>NameImpl</code> with the provided local name, prefix, and namespace URI.
    * <p>
    * No validation is performed on the arguments with regard to namespace.
    * 
    * @param localName
    *           the local name for this <code>NameImpl</code>
    * @param prefix
    *           the prefix for this <code>NameImpl</code>
    * @param uri
    *           the namespace URI for this <code>NameImpl</code>
    */
   private void initName(String localName, String prefix, String uri) {
      // An empty or null local name is rejected, which keeps hashCode safe from a
      // NullPointerException.
      if (null == localName || 0 == localName.length())
         throw new IllegalArgumentException(Message.getMessage("SAAJ_E_NAME_NULL_LOCAL"));
      this.localName = localName.intern();
      if (null != prefix)
         this.prefix = prefix.intern();
      if (null != uri)
         this.namespaceURI = uri.intern();
   }

   /**
    * Returns the fully qualified name of this <code>Name</code>. If there is a namespace URI associated with this <code>Name</code>, then it will be enclosed in braces or else the string returned by
    * {@link #getLocalName} will be returned.
    * 
    * @return the fully-qualified name of this <code>Name</code>
    */
   public final String toString() {
      return null == namespaceURI ? localName
            : new StringBuffer().append('{').append(namespaceURI).append('}').append(localName).toString();
   }
}
