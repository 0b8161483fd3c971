/*
 * Generates the XML schema of the bean Book through Types and writes it into a wsdl4j Definition.
 * The Definition is serialized and read back both namespace-aware and through wsdl4j. Book's three
 * properties each take a different schema path. A nested bean becomes a reference to its own
 * complex type, int[] becomes an encoded ArrayOf_xsd_int, and HashMap becomes a sequence of
 * act:mapItem elements.
 */
package org.beltavex.soap.wsdl.java2wsdl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.HashMap;

import javax.wsdl.Definition;
import javax.wsdl.factory.WSDLFactory;
import javax.xml.namespace.QName;

import org.beltavex.soap.encoding.TypeMappingImpl;
import org.beltavex.soap.util.XMLUtils;
import org.junit.Test;
import org.xml.sax.InputSource;

public class TypesTest {
  /**
   * One string property, so Book's author field gets a complex type of its own.
   */
  public static class Author {
    private String name;
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
  }

  public static class Book {
    private Author author;
    private int[] pages;
    private HashMap notes;
    public Author getAuthor() { return author; }
    public void setAuthor(Author author) { this.author = author; }
    public int[] getPages() { return pages; }
    public void setPages(int[] pages) { this.pages = pages; }
    public HashMap getNotes() { return notes; }
    public void setNotes(HashMap notes) { this.notes = notes; }
  }

  @Test
  public void writesTheSchemaOfABeanIntoAWsdlDefinition() throws Exception {
    Types types = new Types(new TypeMappingImpl());
    types.setTargetNamespace("http://java2wsdl.wsdl.soap.beltavex.org");
    QName book = types.getTypeQName(Book.class);
    // The nested class TypesTest$Book is named TypesTest_Book in the target namespace.
    assertEquals(new QName("http://java2wsdl.wsdl.soap.beltavex.org", "TypesTest_Book"), book);

    WSDLFactory factory = WSDLFactory.newInstance();
    Definition def = factory.newDefinition();
    def.setQName(new QName("http://java2wsdl.wsdl.soap.beltavex.org", "BookService"));
    def.setTargetNamespace("http://java2wsdl.wsdl.soap.beltavex.org");
    // Definition must have its target namespace before writeSchemas, so that the tns prefix
    // resolves.
    types.writeSchemas(def);
    StringWriter out = new StringWriter();
    factory.newWSDLWriter().writeWSDL(def, out);
    String wsdl = out.toString();

    // every prefix is declared: the text parses namespace-aware and wsdl4j reads it back
    XMLUtils.getDOMBuilder().parse(new InputSource(new StringReader(wsdl)));
    Definition read = factory.newWSDLReader().readWSDL(null, new InputSource(new StringReader(wsdl)));
    assertEquals(2, read.getTypes().getExtensibilityElements().size());
    assertTrue(wsdl, wsdl.contains("<complexType name=\"TypesTest_Book\">"));
    assertTrue(wsdl, wsdl.contains("<element name=\"author\" nillable=\"true\" type=\"tns:TypesTest_Author\"/>"));
    assertTrue(wsdl, wsdl.contains("<element name=\"pages\" nillable=\"true\" type=\"tns:ArrayOf_xsd_int\"/>"));
    // The array type is declared through a wsdl:arrayType attribute, in addition to the type name
    // checked above.
    assertTrue(wsdl, wsdl.contains("wsdl:arrayType=\"xsd:int[]\""));
    assertTrue(wsdl, wsdl.contains("<element maxOccurs=\"unbounded\" minOccurs=\"0\" name=\"item\" type=\"act:mapItem\"/>"));
  }
}
