/*
 * Round-trips values through the SOAP-encoding type mapping: each value is serialized to a
 * SOAPElement, placed in a real message, written to bytes, parsed back and deserialized with the
 * registered deserializer. setUp builds a registry whose mapping for the SOAP encoding URI also
 * holds two bean types and a typesafe enumeration. roundTrip stores the parsed element in the
 * written field, and read deserializes whatever written then holds, so a test can check the wire
 * form or edit it and read it again. Each test covers one rule: equal values per type family,
 * xsi:nil for null, array type attributes, and UTC times.
 */
package org.beltavex.soap.encoding;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TimeZone;
import java.util.Vector;

import javax.activation.DataHandler;
import javax.xml.namespace.QName;
import javax.xml.rpc.encoding.TypeMapping;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPMessage;

import org.beltavex.soap.encoding.ser.BeanDeserializerFactory;
import org.beltavex.soap.encoding.ser.BeanSerializerFactory;
import org.beltavex.soap.encoding.ser.EnumDeserializerFactory;
import org.beltavex.soap.encoding.ser.EnumSerializerFactory;
import org.beltavex.soap.util.TMConstants;
import org.junit.Before;
import org.junit.Test;

public class TypeMappingImplTest {
  private static final String XSD = "http://www.w3.org/2001/XMLSchema";

  public static class Address {
    private String city;
    private int zip;
    public String getCity() { return city; }
    public void setCity(String city) { this.city = city; }
    public int getZip() { return zip; }
    public void setZip(int zip) { this.zip = zip; }
  }

  public static class Person {
    private String name;
    private Address address;
    private int[] scores;
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public Address getAddress() { return address; }
    public void setAddress(Address address) { this.address = address; }
    public int[] getScores() { return scores; }
    public void setScores(int[] scores) { this.scores = scores; }
  }

  /** A JAX-RPC typesafe enumeration. */
  public static class Color {
    public static final Color RED = new Color("red");
    public static final Color BLUE = new Color("blue");
    private final String value;
    protected Color(String value) { this.value = value; }
    public String getValue() { return value; }
    public String toString() { return value; }
  }

  private TypeMappingRegistryImpl registry;
  /**
   * Set by roundTrip to the element as parsed back from the bytes, so the attribute and value
   * checks see the wire form, not the serializer's own object.
   */
  private SOAPElement written;

  /** The client's way: a mapping of its own for the SOAP encoding, with the beans in it. */
  @Before
  public void setUp() {
    registry = new TypeMappingRegistryImpl();
    TypeMapping tm = registry.createTypeMapping();
    // Both roundTrip and read look the mapping up by this URI, so the bean and enum registrations
    // below only take effect because this mapping is the one registered here.
    registry.register(TMConstants.URI_SOAP_ENC, tm);
    register(tm, Person.class, "Person");
    register(tm, Address.class, "Address");
    QName color = new QName("urn:test", "Color", "tns");
    // Color goes through the enum factories rather than the bean ones, so it is written by its
    // value and read back as a constant.
    tm.register(Color.class, color, new EnumSerializerFactory(Color.class, color), new EnumDeserializerFactory(Color.class, color));
  }

  /**
   * Registers a bean class under urn:test with the given local name and prefix tns, pairing a bean
   * serializer and deserializer for the same class and QName.
   */
  private static void register(TypeMapping tm, Class type, String name) {
    QName q = new QName("urn:test", name, "tns");
    tm.register(type, q, new BeanSerializerFactory(type, q), new BeanDeserializerFactory(type, q));
  }

  /**
   * Skips text and other non-element nodes and returns the first SOAPElement child, or null when
   * there is none.
   */
  private static SOAPElement firstChild(SOAPElement parent) {
    for (Iterator i = parent.getChildElements(); i.hasNext();) {
      Object o = i.next();
      if (o instanceof SOAPElement) return (SOAPElement) o;
    }
    return null;
  }

  /**
   * Serializes as Call does (the value's class), sends the message through bytes, and
   * deserializes as the server does (the declared class).
   */
  private Object roundTrip(Object value, Class declared, QName xmlType) throws Exception {
    TypeMapping tm = registry.getTypeMapping(TMConstants.URI_SOAP_ENC);
    Class sent = null == value ? declared : value.getClass();
    SerializerImpl ser = (SerializerImpl) tm.getSerializer(sent, xmlType).getSerializerAs("ACT SAAJ");
    // The value becomes an element named v, which roundTrip later finds as the first child of the
    // op element.
    SOAPElement element = ser.serialize(value, new QName("v"), sent, xmlType, new SerializationContextImpl(null, registry));

    SOAPMessage msg = MessageFactory.newInstance().createMessage();
    SOAPEnvelope env = msg.getSOAPPart().getEnvelope();
    env.addNamespaceDeclaration("xsd", XSD);
    env.addNamespaceDeclaration("xsi", TMConstants.URI_SCHEMA_XSI);
    env.addNamespaceDeclaration("soapenc", TMConstants.URI_SOAP_ENC);
    msg.getSOAPBody().addChildElement("op").addChildElement(element);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    msg.writeTo(out);
    // Parsing with the original MIME headers keeps the content type the bytes were written with,
    // so a message carrying attachments is read back too.
    SOAPMessage back = MessageFactory.newInstance().createMessage(msg.getMimeHeaders(), new ByteArrayInputStream(out.toByteArray()));
    // The path is body, then op, then v; written must be set before read, which deserializes it.
    written = firstChild(firstChild(back.getSOAPBody()));
    return read(declared, xmlType);
  }

  private Object read(Class declared, QName xmlType) {
    TypeMapping tm = registry.getTypeMapping(TMConstants.URI_SOAP_ENC);
    DeserializerImpl des = (DeserializerImpl) tm.getDeserializer(declared, xmlType).getDeserializerAs("ACT SAAJ");
    return des.deserialize(written, xmlType, declared, new DeserializationContextImpl(null, registry));
  }

  private static QName xsd(String local) {
    return new QName(XSD, local);
  }

  @Test
  public void givesBackEqualValuesOfEachTypeFamily() throws Exception {
    assertEquals("a < b", roundTrip("a < b", String.class, xsd("string")));
    // The server side asks for the primitive int.class while the client serialized an Integer, so
    // this also checks the lookup across primitive and wrapper.
    assertEquals(Integer.valueOf(42), roundTrip(Integer.valueOf(42), int.class, xsd("int")));
    assertEquals(Double.valueOf(Double.NEGATIVE_INFINITY), roundTrip(Double.valueOf(Double.NEGATIVE_INFINITY), Double.class, xsd("double")));
    assertEquals(Boolean.TRUE, roundTrip(Boolean.TRUE, boolean.class, xsd("boolean")));
    assertEquals(new BigDecimal("12.50"), roundTrip(new BigDecimal("12.50"), BigDecimal.class, xsd("decimal")));

    Calendar dateTime = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
    dateTime.setTimeInMillis(1234567890123L);
    assertEquals(dateTime, roundTrip(dateTime, Calendar.class, xsd("dateTime")));
    assertEquals(dateTime.getTime(), roundTrip(dateTime.getTime(), java.util.Date.class, xsd("dateTime")));
    Calendar date = new GregorianCalendar(2004, Calendar.MAY, 6);
    assertEquals(date.getTime(), ((Calendar) roundTrip(date, Calendar.class, xsd("date"))).getTime());
    Calendar time = (Calendar) roundTrip(dateTime, Calendar.class, xsd("time"));
    // Only the time of day survives xsd:time: 1234567890123 ms is 23:31:30.123 UTC, which leaves
    // 84690123 ms past midnight; floorMod keeps the remainder non-negative whatever date the
    // parsed calendar carries.
    assertEquals(dateTime.getTimeInMillis() % 86400000L, Math.floorMod(time.getTimeInMillis(), 86400000L));

    assertArrayEquals(new byte[] {0, 17, -1}, (byte[]) roundTrip(new byte[] {0, 17, -1}, byte[].class, xsd("hexBinary")));
    assertEquals(new QName("urn:x", "foo"), roundTrip(new QName("urn:x", "foo"), QName.class, xsd("QName")));
    Vector inner = new Vector(Arrays.asList(new Object[] {"x"}));
    // The vector holds a null and the same inner vector twice, so the encoding must cope with
    // shared references and nil items; Vector.equals compares element by element.
    Vector vector = new Vector(Arrays.asList(new Object[] {Integer.valueOf(1), "two", null, inner, inner}));
    assertEquals(vector, roundTrip(vector, Vector.class, new QName("http://act.buaa.edu.cn/encoding/", "Vector")));
    HashMap map = new HashMap();
    map.put("k", Long.valueOf(7));
    assertEquals(map, roundTrip(map, java.util.Map.class, new QName("http://xml.apache.org/xml-soap", "Map")));
    assertSame(Color.BLUE, roundTrip(Color.BLUE, Color.class, new QName("urn:test", "Color")));
    String[] strings = {"a", null, "c"};
    assertArrayEquals(strings, (Object[]) roundTrip(strings, String[].class, TMConstants.SOAP_ARRAY));

    Person person = new Person();
    person.setName("Ann");
    person.setAddress(new Address());
    person.getAddress().setCity("Oslo");
    person.getAddress().setZip(150);
    person.setScores(new int[] {3, 5});
    Person back = (Person) roundTrip(person, Person.class, new QName("urn:test", "Person"));
    assertEquals("Ann", back.getName());
    assertEquals("Oslo", back.getAddress().getCity());
    assertEquals(150, back.getAddress().getZip());
    assertArrayEquals(new int[] {3, 5}, back.getScores());

    // attachments travel beside the body; the parameter itself stays a typed placeholder
    DataHandler[] handlers = {new DataHandler("x", "text/plain")};
    // Only the array length is compared, because the handler content travels as an attachment
    // beside the body.
    assertEquals(1, ((DataHandler[]) roundTrip(handlers, DataHandler[].class, TMConstants.SOAP_ARRAY)).length);
  }

  @Test
  public void nullIsWrittenAsXsiNilButNotForAPrimitive() throws Exception {
    assertNull(roundTrip(null, String.class, xsd("string")));
    assertEquals("true", written.getAttributeValue(TMConstants.NAME_NIL));
    assertNull(roundTrip(null, Person.class, new QName("urn:test", "Person")));
    try {
      // Serializing null with int.class and xsd:int must throw TypeMappingException; reaching fail
      // means it did not.
      roundTrip(null, int.class, xsd("int"));
      fail();
    } catch (TypeMappingException expected) {
    }
  }

  @Test
  public void arraysCarryTheirSoapEncodingArrayType() throws Exception {
    roundTrip(new int[] {1, 2, 3}, int[].class, TMConstants.SOAP_ARRAY);
    assertEquals("soapenc:Array", written.getAttributeValue(TMConstants.NAME_XSITYPE));
    // The arrayType holds the item type and the count: three ints give xsd:int[3].
    assertEquals("xsd:int[3]", written.getAttributeValue(TMConstants.NAME_SOAPENCARRAY_TYPE));
    // the server finds an array deserializer under the WSDL's ArrayOf type, not under xsd:int
    TypeMapping tm = registry.getTypeMapping(TMConstants.URI_SOAP_ENC);
    // No ArrayOfPerson entry is registered in setUp, so the mapping must produce an array
    // deserializer for an array class under such a QName, while int[] under plain xsd:int gives
    // none.
    assertTrue(null != tm.getDeserializer(Person[].class, new QName("urn:test", "ArrayOfPerson")));
    assertNull(tm.getDeserializer(int[].class, xsd("int")));
    Person[] people = (Person[]) roundTrip(new Person[] {new Person()}, Person[].class, TMConstants.SOAP_ARRAY);
    // The expected prefix is tns1, not the tns given at registration, so the prefix on the wire
    // comes from serialization, not from the registered QName.
    assertEquals("tns1:Person[1]", written.getAttributeValue(TMConstants.NAME_SOAPENCARRAY_TYPE));
    assertEquals(1, people.length);
  }

  @Test
  public void timesAreWrittenInUtcAndZonesAreReadBack() throws Exception {
    Calendar local = new GregorianCalendar(TimeZone.getTimeZone("GMT+08:00"));
    local.clear();
    local.set(2004, Calendar.MAY, 6, 10, 20, 30);
    roundTrip(local, Calendar.class, xsd("time"));
    // 10:20:30 at GMT+08:00 is 02:20:30 UTC, written with milliseconds and a Z suffix.
    assertEquals("02:20:30.000Z", written.getValue());
    // After serialization the caller's calendar still reads its year 2004.
    assertEquals(2004, local.get(Calendar.YEAR));
    roundTrip(local, Calendar.class, xsd("dateTime"));
    assertEquals("2004-05-06T02:20:30.000Z", written.getValue());

    // The text is replaced in place and read again without serializing, so only the parsing of an
    // offset zone is tested.
    written.removeContents();
    written.addTextNode("2004-05-06T10:20:30.5+05:30");
    Calendar read = (Calendar) read(Calendar.class, xsd("dateTime"));
    Calendar utc = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
    utc.clear();
    utc.set(2004, Calendar.MAY, 6, 4, 50, 30);
    // 10:20:30.5 at +05:30 is 04:50:30.5 UTC, that is 500 ms after the 04:50:30 built here.
    assertEquals(utc.getTimeInMillis() + 500, read.getTimeInMillis());
  }
}
