/*
 * Abstract base type for stream encryption algorithms, adding nothing to EncryptionAlgorithm.
 */
package org.beltavex.xdsec.extension.algorithm;

public abstract class StreamEncryptionAlgorithm extends EncryptionAlgorithm {}
