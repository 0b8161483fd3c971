/*
 * Abstract base type for symmetric key wrap algorithms, adding nothing to EncryptionAlgorithm.
 */
package org.beltavex.xdsec.extension.algorithm;

public abstract class SymmetricKeyWrapAlgorithm extends EncryptionAlgorithm {

}
