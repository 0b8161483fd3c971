/*
 * Marker subtype of KeyProcessor that KeyInfoResolver uses for SPKIData children.
 */
package org.beltavex.xdsec.extension.keyinfo;

public interface SPKIDataProcessor extends KeyProcessor {

}
