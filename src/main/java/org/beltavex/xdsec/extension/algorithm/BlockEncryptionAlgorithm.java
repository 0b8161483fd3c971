package org.beltavex.xdsec.extension.algorithm;

/**
 * Class BlockEncryptionAlgorithm--块加密算法超类
 */
public abstract class BlockEncryptionAlgorithm extends EncryptionAlgorithm {

}
