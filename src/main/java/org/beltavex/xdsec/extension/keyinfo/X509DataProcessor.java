/*
 * Marker subtype of KeyProcessor that KeyInfoResolver uses for X509Data children.
 */
package org.beltavex.xdsec.extension.keyinfo;

public interface X509DataProcessor extends KeyProcessor {

}
