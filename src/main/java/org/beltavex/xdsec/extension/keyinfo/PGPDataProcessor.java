/*
 * Marker subtype of KeyProcessor that KeyInfoResolver uses for PGPData children.
 */
package org.beltavex.xdsec.extension.keyinfo;

public interface PGPDataProcessor extends KeyProcessor {

}
