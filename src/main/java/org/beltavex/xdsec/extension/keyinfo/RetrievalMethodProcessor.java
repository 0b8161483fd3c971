/*
 * A KeyProcessor for RetrievalMethod children that is also given a KeyInfoResolver through a
 * setter.
 */
package org.beltavex.xdsec.extension.keyinfo;

public interface RetrievalMethodProcessor extends KeyProcessor {
	public void setKeyInfoResolver(KeyInfoResolver kir);

}
