/*
 * Maps encoding-style URIs to TypeMappings and falls back to a default mapping. The constructor
 * makes a TypeMappingImpl the default, so an unregistered URI yields a TypeMappingImpl until
 * registerDefault replaces it. register accepts a mapping only if it lists that URI among its
 * supported encodings.
 */
package org.beltavex.soap.encoding;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.xml.rpc.JAXRPCException;
import javax.xml.rpc.encoding.TypeMapping;
import javax.xml.rpc.encoding.TypeMappingRegistry;

import org.beltavex.soap.util.i18n.Message;

public class TypeMappingRegistryImpl implements TypeMappingRegistry {
   public TypeMappingRegistryImpl() {
       defaultMapping = new TypeMappingImpl();
   }

   /**
    * Removes registered mappings only. The default mapping stays.
    */
   public void clear() {
       mappings.clear();
   }

   public TypeMapping createTypeMapping() {
       return new TypeMappingImpl();
   }

   public TypeMapping getDefaultTypeMapping() {
       return defaultMapping;
   }

   /**
    * Lists only the explicitly registered URIs. The default mapping has no URI and does not
    * appear.
    */
   public String [] getRegisteredEncodingStyleURIs() {
       Set namespaceSet = mappings.keySet();
       return (String []) namespaceSet.toArray(
           new String[namespaceSet.size()]);

   }

   /**
    * A null URI throws. An unregistered URI returns the default mapping instead of null.
    */
   public TypeMapping getTypeMapping(String namespaceURI) {
       if (null == namespaceURI) {
           throw new JAXRPCException(Message.getMessage("ERR_TM_mappingIsNull"));
       }
       TypeMapping mapping = (TypeMapping) mappings.get(namespaceURI);
       if (null == mapping) mapping = defaultMapping;
       return mapping;
   }

   /**
    * A null array of encodings counts as no support, so such a mapping cannot be registered.
    */
   private static boolean mappingSupportsEncoding(
     TypeMapping mapping, String namespaceURI) {
       String [] encodings = mapping.getSupportedEncodings();
       if (null == encodings) {
           return false;
       }
       for (int i = 0; i < encodings.length; i++) {
           if (encodings[i].equals(namespaceURI)) {
               return true;
           }
       }
       return false;
   }

   /**
    * Returns the mapping this one replaces, or null on the first registration. For example,
    * registering m under the SOAP encoding URI, when m lists that URI, returns null; registering
    * another mapping there later returns m.
    */
   public TypeMapping register(String namespaceURI, TypeMapping mapping) {
       if (null == mapping || null == namespaceURI) {
           throw new JAXRPCException(Message.getMessage("ERR_TM_mappingOrURIIsNull"));
       }
       if (!mappingSupportsEncoding(mapping, namespaceURI)) {
           throw new JAXRPCException(Message.getMessage("ERR_TM_mappingDoesNotSupportEncoding",
                                         namespaceURI));
       }
       TypeMapping oldMapping = (TypeMapping) mappings.get(namespaceURI);
       mappings.put(namespaceURI, mapping);
       return oldMapping;
   }

   /**
    * Accepts null, after which getTypeMapping returns null for any unregistered URI.
    */
   public void registerDefault(TypeMapping mapping) {
       defaultMapping = mapping;
   }

   /**
    * One mapping can sit under several URIs, so every entry holding it is removed. The iterator's
    * own remove allows deleting while looping.
    */
   public boolean removeTypeMapping(TypeMapping mapping) {
       if (null == mapping) {
           return false;
       }
       boolean result = false;
       for (Iterator eachEntry = mappings.entrySet().iterator(); eachEntry.hasNext(); ) {
           Map.Entry currentEntry = (Map.Entry) eachEntry.next();
           if (mapping.equals(currentEntry.getValue())) {
               eachEntry.remove();
               result = true;
           }
       }
       return result;
   }

   /**
    * Returns null for a URI that was never registered. The default mapping is unaffected.
    */
   public TypeMapping unregisterTypeMapping(String namespaceURI) {
       return (TypeMapping) mappings.remove(namespaceURI);
   }

   private HashMap mappings = new HashMap();

   private TypeMapping defaultMapping;
}
