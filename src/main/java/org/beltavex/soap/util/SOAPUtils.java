/*
 * Converts between SAAJ SOAP objects and text. A shared MessageFactory is created once in a static
 * block after the javax.xml.soap.MessageFactory system property is set to the engine's own
 * implementation, and the stringToSOAPMessage overloads parse through it.
 * soapElementToPackedString serializes an element tree by hand: serializeStartTag writes the name,
 * namespace declarations and escaped attributes, serializeTree recurses through children, and
 * serializePackedTree is the top-level variant that trims its direct text children.
 * soapMessageToString and the parsers return null on any exception.
 */
package org.beltavex.soap.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;

import javax.xml.soap.MessageFactory;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.Name;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPMessage;
import javax.xml.soap.Text;

public class SOAPUtils
{
   public static MessageFactory MESSAGEFACTORY_INSTANCE = null;

   static {
      try {
		  // The system property steers every MessageFactory.newInstance call in the JVM; if
		  // creation fails the exception is swallowed and MESSAGEFACTORY_INSTANCE stays null, so
		  // the parsers hit a NullPointerException that their catch turns into null.
		  System.setProperty("javax.xml.soap.MessageFactory", "org.beltavex.soap.message.MessageFactoryImpl");
		  MESSAGEFACTORY_INSTANCE = MessageFactory.newInstance();
      } catch(Exception ex) {}
   }

   /**
    * Like serializeTree, but trims the top-level text children only, since nested elements go
    * through serializeTree untrimmed.
    */
   private static String serializePackedTree(SOAPElement element){
      String s = "";
      Iterator childElements =  element.getChildElements();
      if (childElements.hasNext())
      {
         s += "<" + serializeStartTag(element) + ">";
         while (childElements.hasNext()){
            Object o = childElements.next();
            if (o instanceof Text) {
				// Only this top level is trimmed, e.g. "  hi " becomes "hi"; deeper text is
				// escaped but keeps its whitespace.
				s +=  escapeXml(((Text)o).getData().trim());
			}
            else {
				// Any non-Text child is cast to SOAPElement, so another node kind throws
				// ClassCastException.
				s += serializeTree((SOAPElement)o);
			}
         }
         s += "</" + element.getElementName().getQualifiedName() + ">";
      } else { //no children
         s += "<" + serializeStartTag(element) + "/>";
      }
      return s;
   }

   private static String escapeXml(String value){
      if (value == null) {
         return value;
      }
      StringBuilder sb = new StringBuilder();
      for (int i = 0; i < value.length(); i++) {
         char c = value.charAt(i);
         // All five XML special characters are replaced, e.g. a<b & 'c' becomes a&lt;b &amp;
         // &apos;c&apos;.
         switch (c) {
            case '&': sb.append("&amp;"); break;
            case '<': sb.append("&lt;"); break;
            case '>': sb.append("&gt;"); break;
            case '"': sb.append("&quot;"); break;
            case '\'': sb.append("&apos;"); break;
            default: sb.append(c);
         }
      }
      return sb.toString();
   }

   private static String serializeStartTag(SOAPElement element){
      String s ="";
      s += element.getElementName().getQualifiedName();
      Iterator namespaces = element.getNamespacePrefixes();
      while (namespaces.hasNext()){
         String namespace = (String)namespaces.next();
         // An empty or null prefix stands for the default namespace and is written as a plain
         // xmlns attribute.
         if (namespace == null || namespace.equals("")){
            s += " xmlns" + "=\"" + element.getNamespaceURI(namespace) + "\"";
         } else {
            s += " xmlns:" + namespace + "=\"" + element.getNamespaceURI(namespace) + "\"";
         }
      }
      Iterator attributes = element.getAllAttributes();
      while (attributes.hasNext()){
         Name attribute = (Name)attributes.next();
         s += " " + attribute.getQualifiedName() + "=\"" + escapeXml(element.getAttributeValue(attribute)) + "\"";
      }
      return s;
   }

   private static String serializeTree(SOAPElement element){
      String s = "";
      Iterator childElements =  element.getChildElements();
      // An element with no children is written as a self-closing tag, e.g. <a/>.
      if (childElements.hasNext())
      {
         s += "<" + serializeStartTag(element) + ">";
         while (childElements.hasNext()){
            Object o = childElements.next();
            if (o instanceof Text) {
				s +=  escapeXml(((Text)o).getData());
			}
            else {
				s += serializeTree((SOAPElement)o);
			}
         }
         s += "</" + element.getElementName().getQualifiedName() + ">";
      } else { //no children
         s += "<" + serializeStartTag(element) + "/>";
      }
      return s;
   }

   /**
	* 打包SOAP元素
	* 将一个SOAP元素打包成如字符串
	* @param soapElement SOAPElement 待打包的SOAP元素
	* @return String 打包后的字符串
	*/
   public static String soapElementToPackedString(SOAPElement soapElement){
      return serializePackedTree(soapElement);
   }

   /**
	* 将SOAP消息转换成字符串
	* @param message SOAPMessage SOAP消息
	* @return String 转换后得到的数据
	*/
   public static String soapMessageToString(SOAPMessage message){
      OutputStream output = new ByteArrayOutputStream();
      try{
         message.writeTo(output);
         // toString decodes with the platform default charset, as getBytes encodes in the String
         // overload below.
         return output.toString();
      }catch (Exception ex){
         return null;
      }
   }

   /**
	* 通过一个输入流创建SOAP消息
	* @param input InputStream SOAP消息输入流
	* @return SOAPMessage 创建后得到的消息
	*/
   public static SOAPMessage stringToSOAPMessage(InputStream input){
      MimeHeaders headers = new MimeHeaders();
      // The content type is fixed to text/xml, with no charset parameter.
      headers.addHeader("content-type", "text/xml");
      try{
         return MESSAGEFACTORY_INSTANCE.createMessage(headers, input);
      }catch (Exception ex){
          return null;
      }
   }

   /**
	* 通过一个字符串创建SOAP消息
	* @param messageString String 字符串
	* @return SOAPMessage 创建后得到的消息
	*/
   public static SOAPMessage stringToSOAPMessage(String messageString){
      InputStream input = new ByteArrayInputStream(messageString.getBytes());
      return stringToSOAPMessage(input);
   }
}
