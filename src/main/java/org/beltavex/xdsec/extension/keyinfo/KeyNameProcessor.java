/*
 * Marker subtype of KeyProcessor that KeyInfoResolver uses for KeyName children.
 */
package org.beltavex.xdsec.extension.keyinfo;

public interface KeyNameProcessor extends KeyProcessor {

}
