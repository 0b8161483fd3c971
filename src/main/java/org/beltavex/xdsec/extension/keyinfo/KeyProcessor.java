/*
 * Turns one KeyInfo child node into a Key; KeyInfoResolver treats a null result as no answer and
 * tries its next option.
 */
package org.beltavex.xdsec.extension.keyinfo;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import org.w3c.dom.Node;

public interface KeyProcessor {
    public Key getKey(Node node,boolean isPublic)
          throws InvalidKeyException,NoSuchAlgorithmException;

}
