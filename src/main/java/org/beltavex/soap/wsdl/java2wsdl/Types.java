package org.beltavex.soap.wsdl.java2wsdl;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.MissingResourceException;

import javax.wsdl.Definition;
import javax.wsdl.WSDLException;
import javax.wsdl.extensions.UnknownExtensibilityElement;
import javax.wsdl.factory.WSDLFactory;
import javax.xml.namespace.QName;
import javax.xml.rpc.encoding.DeserializerFactory;
import javax.xml.rpc.encoding.Serializer;
import javax.xml.rpc.encoding.SerializerFactory;
import javax.xml.rpc.encoding.TypeMapping;

import org.beltavex.soap.encoding.SerializerImpl;
import org.beltavex.soap.encoding.TypeMappingException;
import org.beltavex.soap.encoding.TypeMappingImpl;
import org.beltavex.soap.encoding.ser.ArraySerializerFactory;
import org.beltavex.soap.encoding.ser.BeanDeserializerFactory;
import org.beltavex.soap.encoding.ser.BeanSerializerFactory;
import org.beltavex.soap.encoding.ser.EnumDeserializerFactory;
import org.beltavex.soap.encoding.ser.EnumSerializerFactory;
import org.beltavex.soap.util.JavaUtils;
import org.beltavex.soap.util.TMConstants;
import org.beltavex.soap.util.XMLUtils;
import org.beltavex.soap.util.i18n.Message;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Represents types descripton in WSDL.
 *
 * In ACT WebService, object serialization/deserialization is done by serializer/deserializer.
 * It is necessary for these ser/deser to export XML schema type definition at course of
 * converting xml element into java object or vice versa. And then these type descriptions
 * are needed to be jointed in wsdl.
 *
 * <p>This class provides utility methods to generate, privide, and union namespace and
 *    type schema involved in WSDL file.
 *
 */
public class Types {

  private Map mNamespaces;
  private Map mSchemaElements;
  private String mTargetNamespace = null;
  private TypeMapping mTypeMapping;

  /**
   * Create new instance with specified type mapping.
   */
  public Types(TypeMapping typeMapping) {
    mTypeMapping = typeMapping;
    mSchemaElements = new HashMap();
    mNamespaces = new HashMap();

    //Put xsd and SOAP-ENC namespace into mNamespaces.
    putNamespace("xsd", "http://www.w3.org/2001/XMLSchema");
    putNamespace("soapenc", "http://schemas.xmlsoap.org/soap/encoding/");
  }

  /**
   * Create new instance but it cannot be used until <code>setTypeMapping</code> is called.
   */
  public Types() {
    mSchemaElements = new HashMap();
    mNamespaces = new HashMap();
  }

  /**
   * A utility method to generate namespace, according to the package name of a java type.
   *
   * <p>Since the result is for populating WSDL, so the name space returned begin with "http://"
   * according to W3 XML namespace specification.</p>
   * 
   * <p>For example, the type is "java.util.List", then returned name space will be
   * "http://util.java".</p>
   *
   * <p>Another example, the type is "model.Book" and the result is "http://model".</p>
   *
   * @param className full qualified java type name.
   * @return the namespace, or null if class name is null.
   */
  public String createNamespaceURI(String className) {

    if (null == className)
      return null;

    StringBuffer sb = new StringBuffer();

    sb.append("http://");
    int pos = className.lastIndexOf('.');
    if (pos > 0) {
      // When there is only one dot, pos1 is -1 and the substring starts at index 0.
      int pos1 = className.lastIndexOf('.', pos - 1);
      sb.append(className.substring(pos1 + 1, pos));
      pos = pos1;
    }

    while (pos > 0) {
      int pos1 = className.lastIndexOf('.', pos - 1);
      sb.append(".");
      sb.append(className.substring(pos1 + 1, pos));
      pos = pos1;
    }
    return sb.toString();
  }

  /**
   * Render typed object into schema.
   * 
   * @param javaType Class
   * @param xmlType QName
   */
  protected void createTypeSchema(Class javaType, QName xmlType)
  throws TypesException {

    SerializerFactory serializerFactory = mTypeMapping.getSerializer(javaType, xmlType);
    DeserializerFactory deserializerFactory = mTypeMapping.getDeserializer(javaType, xmlType);

    //No suitable ser/deser? create one.
    if (null == serializerFactory) {
      // A null xmlType never gets an array factory; it goes on to the enum and bean checks
      // instead.
      if (javaType.isArray() && null != xmlType) {
        //java array type -> soap array type.
        serializerFactory = new ArraySerializerFactory(javaType, xmlType);
      }
      else if (JavaUtils.isEnumClass(javaType)) {
        //java enumeration type -> xsd simple type.
        serializerFactory = new EnumSerializerFactory(javaType, xmlType);
        deserializerFactory = new EnumDeserializerFactory(javaType, xmlType);
      }
      else if (JavaUtils.isBeanClass(javaType)) {
        serializerFactory = new BeanSerializerFactory(javaType, xmlType);
        deserializerFactory = new BeanDeserializerFactory(javaType, xmlType);
      }
      else {
        // Types that are not arrays, enums or beans cannot be described in the schema.
        throw new TypesException(Message.getMessage("unsupportJavaTypeException",
                                                    javaType.getName()));
      }
      //register them
      mTypeMapping.register(javaType, xmlType, serializerFactory, deserializerFactory);
    }

    //Seek for schema writen by serializer.
    if (mSchemaElements.get(xmlType) == null) {

      //Seek act SAAJ.
      Serializer ser = serializerFactory.getSerializerAs("ACT SAAJ");

      //can't find current mechanism serializer?
      if (null == ser) {
        throw new TypesException(Message.getMessage("unsupportJavaTypeException",
                                                    javaType.getName()));
      }
      else {
        //Serialize into schema!
        Element typeSchema = null;
        try {
          // The cast assumes every serializer returned for "ACT SAAJ" is a SerializerImpl; any
          // other serializer type raises ClassCastException. The serializer may call back into
          // this object to register namespaces or nested types.
          typeSchema = ((SerializerImpl) ser).writeSchema(javaType, xmlType, this);
        }
        catch (TypeMappingException ex) {
          throw new TypesException(Message.getMessage("typeMappingException", ex.getMessage()), ex);
        }

        // A serializer may return null, for example for built-in types, so nothing is stored and
        // the lookup is tried again on the next call.
        if (null != typeSchema)
          mSchemaElements.put(xmlType, typeSchema);
      }
    }
  }

  /**
   * Get all namespaces coexist in wsdl.
   *
   * <p> The map's key is namespace prefix, whereas value is namespace URI.
   *
   */
  public Map getAllNamespaces() {
    // The live map is returned, so changes made by callers alter what writeSchemas emits.
    return mNamespaces;
  }

  /**
   * Get all schema elements coexist in wsdl.
   *
   * <p>The map's key is the {@link javax.xml.namespace.QName}
   * object that represents the XML type. And the value is <code>org.w3c.dom.Element</code>
   * , the whole piece of schema description for that type.
   */
  public Map getAllSchemaElements() {
    return mSchemaElements;
  }

  /**
   * Get schema string coexist in wsdl.
   *
   */
  public String getAllSchemaString() {
    StringBuffer strSchema = new StringBuffer(1000);
    for (Iterator i = mSchemaElements.values().iterator(); i.hasNext(); ) {
      strSchema.append(XMLUtils.nodeToPrettyString((Element) i.next()));
      strSchema.append("\n");
    }
    return strSchema.toString();
  }

  /**
   * Get namespace prefix according to specified uri
   *
   * @param uri uri of the namespace.
   */
  public String getNamespacePrefix(String uri) {
    // This is a linear scan; if two prefixes share a URI, which one is found depends on HashMap
    // order. A null value would throw NullPointerException.
    for (Iterator iter = mNamespaces.entrySet().iterator(); iter.hasNext(); ) {
      Map.Entry entry = (Map.Entry)iter.next();
      if (((String) entry.getValue()).equals(uri)) {
        return (String) entry.getKey();
      }
    }
    return null;
  }

  /**
   * Get a namespace uri according specified prefix.
   *
   * <p>For example, use 'xsd' as the parameter, this function will return
   * "<code>http://www.w3.org/2001/XMLSchema</code>".
   *
   * @param prefix The name space prefix.
   *
   */
  public String getNamespaceURI(String prefix) {
    return (String) mNamespaces.get(prefix);
  }

  /**
   * Returns string of QName.
   * 
   * <p>For example, 'tns' is associated with 'http://model'. Using this method with 
   * {new QName("http://model", "Book")} as parameter, the result will be "tns:Book". 
   * 
   * @param qname a QName indicating which type to retrieve.
   */
  public String getQNameString(QName qname) {
    // An unregistered namespace yields the text "null:LocalPart".
    String prefix = getNamespacePrefix(qname.getNamespaceURI());
    return new StringBuffer().append(prefix).append(':').append(qname.getLocalPart()).toString();
  }

  /**
   * Get corresponding schema type element.
   *
   * <p>The QName is used as key for type element. It may be possible that Java class name
   * is different from its corresponding XML type name. This makes it neccessary to use QName
   * to represent a type in schema in order to eliminate ambiguity.
   *
   * @param schemaName QName represents the type.
   */
  public Element getSchemaElement(QName schemaName) {
    return (Element) mSchemaElements.get(schemaName);
  }

  /**
   * Retrieve target namespace.
   */
  public String getTargetNamespace() {
    return mTargetNamespace;
  }

  /**
   * Returns the underlying ACT Type Mapping.
   */
  public TypeMapping getTypeMapping() {
    return mTypeMapping;
  }

  /**
   * Get corresponding schema element of a java type.
   *
   * <p>Because it is necessary in WSDL to refer to schema types by QName,
   * this method is used to return a QName of the object parameter. Side effect
   * of this method is to trigger ser/deser to generate schema string if necessary.
   *
   * @param javaType represents the class type.
   */
  public QName getTypeQName(Class javaType) throws TypesException {

    if (javaType == null)
      return null;

    // This assumes the mapping is a TypeMappingImpl; setTypeMapping must have been called before
    // this, or a NullPointerException follows.
    QName xmlType = ((TypeMappingImpl) mTypeMapping).getXmlType(javaType);

    //SOAP array: name it after its component type.
    if (javaType.isArray()
        && null != xmlType && isQNameEqual(TMConstants.SOAP_ARRAY, xmlType)) {

      Class componentType = javaType.getComponentType();
      // The recursion resolves the component type first, so its schema exists before the array
      // type that refers to it.
      QName cpName = getTypeQName(componentType);
      // setTargetNamespace must have been called before this; otherwise the equals call below
      // throws NullPointerException.
      String tnsPrefix = getNamespacePrefix(mTargetNamespace);

      //Generate a suitable name for array;
      if (mTargetNamespace.equals(cpName.getNamespaceURI())) {
        // The component type is in the target namespace, so int[] of tns:Book becomes
        // "ArrayOfBook".
        xmlType = new QName(mTargetNamespace, "ArrayOf" + cpName.getLocalPart(), tnsPrefix);
      }
      else {
        // A foreign component type keeps its prefix in the name, for example "ArrayOf_xsd_int", so
        // names from different namespaces cannot collide.
        String prefix = getNamespacePrefix(cpName.getNamespaceURI());
        xmlType = new QName(mTargetNamespace,
                            "ArrayOf_" + prefix + "_" + cpName.getLocalPart(),
                            tnsPrefix);
      }
    }
    else if (null == xmlType) {

      //such as com.act.example.Book.
      String localPart = JavaUtils.extractShortClassName(javaType.getName());
      String ns = createNamespaceURI(javaType.getName());
      String prefix = getNamespacePrefix(ns);
      if (null == prefix) {
        // A new prefix is numbered by the map size, so the first unknown package after the two
        // built-in prefixes gets "tns2".
        prefix = putNamespace(ns);
      }

      // Inner class names such as Outer$Inner become Outer_Inner, because '$' is not allowed in an
      // XML name.
      localPart = localPart.replace('$', '_');
      xmlType = new QName(ns, localPart, prefix);
    }

    createTypeSchema(javaType, xmlType);
    // This also re-registers mapped types under the prefix carried by their QName, which may
    // replace an existing URI for that prefix.
    putNamespace(xmlType.getPrefix(), xmlType.getNamespaceURI());

    return xmlType;
  }

  /**
   * A wrapper method to check if a type is nullable.
   * Primitive types and byte arrays are not nullable.
   * 
   * @param type Class
   * @return boolean
   */
  public static boolean isNullable(Class type) {
    // Only primitives and byte[] are not nullable; other arrays, including int[], count as
    // nullable.
    if (!type.isPrimitive() &&
        (!type.isArray() ||
         type.getComponentType() != byte.class)) {
      return true;
    }

    return false;
  }

  /**
   * To identify whether the specified QName represent equal entity. Take QName.equal() as
   * the first rule. In the second rule, when the local parts match, some alternative
   * namespace URIs are acceptable for the SOAP encoding and XML schema namespaces.
   * Other namespaces must match exactly.
   *
   * @param first QName
   * @param second QName
   * @return boolean
   */
  public static boolean isQNameEqual(QName first, QName second) {
    if (null == first || null == second) {
      return false; //exclusive null
    }
    else if (first.equals(second)) {
      return true;
    }
    else if (!first.getLocalPart().equals(second.getLocalPart())) {
      return false;
    }
    else {
      //Campare namespace specially.
      String namespaceURI = first.getNamespaceURI();
      String[] search = null;

      // Only the first argument's namespace selects the alias list, so the test is not symmetric
      // for other namespaces.
      if (namespaceURI.equals("http://schemas.xmlsoap.org/soap/encoding/")) {
        search = TMConstants.URIS_SOAP_ENC;
      }
      else if (namespaceURI.equals("http://www.w3.org/2001/XMLSchema")) {
        search = TMConstants.URIS_SCHEMA_XSD;
      }
      else {
        // Any other namespace must match exactly.
        search = new String[] {namespaceURI};
      }

      for (int i = 0; i < search.length; i++) {
        if (search[i].equals(second.getNamespaceURI())) {
          return true;
        }
      }

      return false;
    }
  }

  /**
   * Judge if uri is XML schema namespace uri.
   *
   * @param s namespace uri
   */
  public static boolean isSchemaXSD(String s) {
    for (int i = 0; i < TMConstants.URIS_SCHEMA_XSD.length; i++) {
      if (TMConstants.URIS_SCHEMA_XSD[i].equals(s)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Put an entry for a specified namespace. Its internal mechanism is to assign 
   * a "tns" prefix numbered by the current namespace count. After doing this, the
   * assigned prefix is returned.
   *
   * @param uri uri of namespace.
   */
  public String putNamespace(String uri) {
    // If a prefix with that number already exists, for example after removals or from a manually
    // put "tns3", it is overwritten.
    String prefix = "tns" + mNamespaces.size();
    mNamespaces.put(prefix, uri);
    return prefix;
  }

  /**
   * Put an entry for a specified namespace prefix and its uri
   *
   * @param prefix prefix of namespace.
   * @param uri uri of namespace.
   */
  public void putNamespace(String prefix, String uri) {
    mNamespaces.put(prefix, uri);
  }

  /**
   * Register schema representation for given xml qname.
   *
   * @param schemaName xml type name respresentation.
   * @param schemaElement represents the type.
   */
  public void putSchemaElement(QName schemaName, Element schemaElement) {
    mSchemaElements.put(schemaName, schemaElement);
  }

  /**
   * Set target namespace of WSDL.
   *
   */
  public void setTargetNamespace(String targetNamespace) {
    mTargetNamespace = targetNamespace;
    // The target namespace is always published under the fixed prefix "tns".
    putNamespace("tns", mTargetNamespace);
  }

  /**
   * Set underlying type mapping.
   */
  public void setTypeMapping(TypeMapping typeMapping) {
    mTypeMapping = typeMapping;
  }

  /**
   * Create a <code>Types</code> object in the WSDL <code>Definition</code>, create
   * sub <code>Schema</code> objects held by the <code>Types</code>, then copy
   * schema element to them.
   *
   * @param mDefinition WSDL model definition.
   */
  public void writeSchemas(Definition mDefinition)
  throws MissingResourceException, TypesException {
    try {
      //add namespaces of this wsdl.
      Iterator i = mNamespaces.entrySet().iterator();
      // Namespaces must be added before the document is produced, so that their declarations end
      // up on the root element.
      while (i.hasNext()) {
        Map.Entry entry = (Map.Entry) i.next();
        String prefix = (String) entry.getKey();
        String uri = (String) entry.getValue();
        mDefinition.addNamespace(prefix, uri);
      }

      //create the Types wsdl.
      javax.wsdl.Types types = mDefinition.createTypes();
      // The Types element is attached before getDocument, so the document is built with it in
      // place.
      mDefinition.setTypes(types);

      Document document = null;

      //obtain the Document from the WSDL writer, so the namespace declarations
      //are placed on its root element.
      WSDLFactory wsdlFactory = javax.wsdl.factory.WSDLFactory.newInstance();
      // Schema elements are created from this document, so nodes imported into it can be appended
      // without a WRONG_DOCUMENT error.
      document = wsdlFactory.newWSDLWriter().getDocument(mDefinition);

      //group schemas by namespace
      Map schemas = new HashMap();
      for (Iterator ib = mSchemaElements.entrySet().iterator(); ib.hasNext(); ) {

        Map.Entry entry = (Map.Entry) ib.next();
        QName clsName = (QName) entry.getKey();
        String targetNamespace = clsName.getNamespaceURI();

        //each schema has its own namespace.
        Element schemaElement = (Element) schemas.get(targetNamespace);
        if (null == schemaElement) {
          // Schemas are grouped so that each target namespace gets exactly one schema element,
          // however many types it holds.
          schemaElement = document.createElement("schema");

          // Setting xmlns as a plain attribute makes XSD the default namespace inside each schema.
          schemaElement.setAttribute("xmlns", "http://www.w3.org/2001/XMLSchema");
          schemaElement.setAttribute("targetNamespace", targetNamespace);
          //transform this element to UnknownExtensibilityElement
          UnknownExtensibilityElement schemaExtensibilityElement = new UnknownExtensibilityElement();
          schemaExtensibilityElement.setElement(schemaElement);
          types.addExtensibilityElement(schemaExtensibilityElement);

          schemas.put(targetNamespace, schemaElement);
        }

        Element typeElement = (Element) entry.getValue();
        // A deep import copies the element, leaving the stored original untouched so that repeated
        // calls can write it again.
        Node node = document.importNode(typeElement, true);
        schemaElement.appendChild(node);
      }
    }
    catch (WSDLException ex) {
      throw new TypesException(Message.getMessage("javaWSDLException", ex.getMessage()), ex);
    }
  }
}
