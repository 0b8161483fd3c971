/*
 * Marker subtype of KeyProcessor for key agreement; it adds no methods.
 */
package org.beltavex.xdsec.extension.keyinfo;

public interface AgreementMethodProcessor extends KeyProcessor {

}
