/*
 * Marker subtype of KeyProcessor that KeyInfoResolver uses for management-data children.
 */
package org.beltavex.xdsec.extension.keyinfo;

public interface MGMTDataProcessor extends KeyProcessor {

}
